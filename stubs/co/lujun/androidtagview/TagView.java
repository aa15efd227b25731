// Stand-in for co.lujun.androidtagview.TagView (third-party AndroidTagView library, not
// available here): a rounded, padded TextView with a selected state shown by its background.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A padded, centred text label on a rounded background that shows a selected flag; each setter
 * updates its state, then refresh() recolours the background and picks dark or white text from its
 * luminance.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    private static final int UNSELECTED_COLOR = 0xFFE0E0E0;

    private final GradientDrawable background = new GradientDrawable();
    private boolean viewSelected;
    private int selectedColor = 0xFF607D8B;

    public TagView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int h = (int) (12 * density);
        int v = (int) (6 * density);
        setPadding(h, v, h, v);
        setGravity(Gravity.CENTER);
        background.setCornerRadius(16 * density);
        setBackground(background);
        refresh();
    }

    public boolean isViewSelected() {
        return viewSelected;
    }

    public void selectView() {
        viewSelected = true;
        refresh();
    }

    public void deselectView() {
        viewSelected = false;
        refresh();
    }

    public void setTagSelectedBackgroundColor(int color) {
        selectedColor = color;
        refresh();
    }

    private void refresh() {
        int color = viewSelected ? selectedColor : UNSELECTED_COLOR;
        background.setColor(color);
        // Text colour chosen for contrast with the background as seen over a light page.
        float alpha = Color.alpha(color) / 255f;
        float luma = 0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color);
        float seen = alpha * luma + (1 - alpha) * 255;
        setTextColor(seen > 150 ? 0xFF212121 : Color.WHITE);
        invalidate();
    }
}
