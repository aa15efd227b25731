/*
 * Wraps any ListAdapter so that each header fills one grid row ahead of the wrapped items. Headers
 * live in a list that HeaderAdapter reads on every call. The number of header cells is headers
 * times columns. Each header row gives the header itself at its first column and RowFiller
 * placeholders in the others. Headers only show once setAdapter has installed the wrapper, and
 * adding a header after that notifies the grid of the change.
 */
package cat.ajsabadell.sincronitzats.views

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ListAdapter

/**
 * GridView whose header views each fill one whole row. The adapter's items follow the header
 * rows, so grid position p holds item p - headerViewCount * numColumns. Header rows are never
 * enabled, so they never reach the item click listener.
 */
class HeaderGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridView(context, attrs) {

    /**
     * Pairs a header's wrapping view with the value that getItem returns for every cell of that
     * header's row.
     */
    private class Header(val view: View, val data: Any?)

    private val headers = mutableListOf<Header>()
    private var headerAdapter: HeaderAdapter? = null

    val headerViewCount: Int get() = headers.size

    fun addHeaderView(view: View) = addHeaderView(view, null, false)

    fun addHeaderView(view: View?, data: Any?, isSelectable: Boolean) {
        // A null view is dropped without error. The header is stored inside a FullRowLayout, so
        // the grid lays out that wrapper rather than the caller's view.
        headers.add(Header(FullRowLayout(view ?: return), data))
        // Before setAdapter there is no wrapper to notify; the header is picked up when an adapter
        // is set.
        headerAdapter?.notifyDataSetChanged()
    }

    override fun setAdapter(adapter: ListAdapter?) {
        // A null adapter leaves the grid with no adapter. Otherwise each call builds a new wrapper
        // that registers its own observer on the given adapter.
        headerAdapter = adapter?.let { HeaderAdapter(it) }
        super.setAdapter(headerAdapter)
    }

    /**
     * Keeps the divisor in the position maths at 1 or more when numColumns reports zero or a
     * negative value.
     */
    private val columns: Int get() = Math.max(numColumns, 1)

    /** Measures its header at the grid's full inner width. */
    private inner class FullRowLayout(view: View) : FrameLayout(context) {
        init { addView(view) }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val gridWidth = this@HeaderGridView.measuredWidth - this@HeaderGridView.paddingLeft - this@HeaderGridView.paddingRight
            // Falls back to the width the grid offers until the grid itself has a positive
            // measured width.
            val width = if (gridWidth > 0) gridWidth else MeasureSpec.getSize(widthMeasureSpec)
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
        }
    }

    /** Fills the rest of a header row, as tall as its header. */
    private inner class RowFiller(private val header: View) : View(context) {
        /**
         * Takes no width and copies the header's latest measured height, so the header's row gets
         * one height across all its cells.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(0, header.measuredHeight)
    }

    private inner class HeaderAdapter(private val adapter: ListAdapter) : BaseAdapter() {
        init {
            // Passes the wrapped adapter's change and invalidation events on to the grid through
            // this wrapper.
            adapter.registerDataSetObserver(object : DataSetObserver() {
                override fun onChanged() = notifyDataSetChanged()
                override fun onInvalidated() = notifyDataSetInvalidated()
            })
        }

        /**
         * With 2 columns and 1 header this is 2, so positions 0 and 1 form the header row and
         * position 2 maps to adapter item 0.
         */
        private val headerCells: Int get() = headers.size * columns

        override fun getCount() = headerCells + adapter.count
        override fun areAllItemsEnabled() = false
        /**
         * For example, with 2 header cells, position 1 is disabled and position 3 asks the wrapped
         * adapter about its item 1.
         */
        override fun isEnabled(position: Int) = position >= headerCells && adapter.isEnabled(position - headerCells)
        override fun getItem(position: Int): Any? =
            if (position < headerCells) headers[position / columns].data else adapter.getItem(position - headerCells)
        /**
         * Header cells report id -1 instead of asking the wrapped adapter.
         */
        override fun getItemId(position: Int) = if (position < headerCells) -1L else adapter.getItemId(position - headerCells)
        override fun hasStableIds() = adapter.hasStableIds()
        override fun getViewTypeCount() = adapter.viewTypeCount
        /**
         * IGNORE keeps header cells out of view recycling, so the wrapped adapter never receives a
         * header or filler as convertView.
         */
        override fun getItemViewType(position: Int) =
            if (position < headerCells) AdapterView.ITEM_VIEW_TYPE_IGNORE else adapter.getItemViewType(position - headerCells)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            if (position >= headerCells) return adapter.getView(position - headerCells, convertView, parent)
            val header = headers[position / columns].view
            // In a 3-column grid, position 0 returns the header itself and positions 1 and 2 each
            // get a new filler on every call.
            return if (position % columns == 0) header else RowFiller(header)
        }
    }
}
