/*
 * Drives a RecyclerView of featured items, each cell showing the item's first photo and title at a
 * fixed width. Clicks reach the registered ClickListener with the holder's adapter position, and
 * are ignored while no listener is set.
 */
package cat.ajsabadell.sincronitzats.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.helpers.extensions.loadImage
import cat.ajsabadell.sincronitzats.models.FeedItem

class FeaturesAdapter: RecyclerView.Adapter<FeaturesAdapter.ViewHolder>() {

    interface ClickListener {
        fun onItemClick(position: Int)
    }

    var data: List<FeedItem>? = null
        set(value) {
            field = value
            // Replacing the list redraws every cell.
            notifyDataSetChanged()
        }
    /**
     * Read only when a cell is inflated, so it must be set before the RecyclerView creates cells;
     * cells already created keep their old width.
     */
    var cellWidth: Int = 0

    private var clickListener: ClickListener? = null

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val photoImageView: ImageView = view.findViewById(R.id.photoImageView)
        val titleTextView: TextView = view.findViewById(R.id.titleTextView)

        init {
            view.setOnClickListener {
                // adapterPosition is read at click time, so it follows the cell's current position
                // after rebinding.
                clickListener?.onItemClick(adapterPosition)
            }
        }
    }

    fun setOnItemClickListener(listener: ClickListener) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutView: View = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.cell_featured, parent, false)
        val lp = layoutView.layoutParams
        lp.width = cellWidth
        layoutView.layoutParams = lp
        return ViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Nothing is bound while data is null.
        data?.also { fs ->
            val f = fs[position]
            holder.photoImageView.loadImage(f.firstPhotoUrl)
            holder.titleTextView.text = f.title
        }
    }

    override fun getItemCount(): Int = data?.count() ?: 0
}
