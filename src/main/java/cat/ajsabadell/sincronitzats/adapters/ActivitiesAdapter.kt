/*
 * Fills a list widget with activity cells, keeping each cell's child views in a holder stored as
 * the view's tag. Setting data refreshes the list and shows emptyView only when there are no
 * items; setting emptyView applies the same rule, so the two can be set in either order.
 * maxResults caps how many rows are shown.
 */
package cat.ajsabadell.sincronitzats.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import cat.ajsabadell.sincronitzats.R
import cat.ajsabadell.sincronitzats.helpers.extensions.loadImage
import cat.ajsabadell.sincronitzats.models.Activity

class ActivitiesAdapter(val context: Context) : BaseAdapter() {
    var data: List<Activity>? = null
        set(value) {
            field = value
            emptyView?.visibility = if ((value?.count()?:0) > 0) View.GONE else View.VISIBLE
            notifyDataSetChanged()
        }
    var maxResults: Int? = null
    var emptyView: View? = null
        set(value) {
            field = value
            field?.visibility = if ((data?.count() ?: 0) > 0) View.GONE else View.VISIBLE
        }
    private val inflater: LayoutInflater
        = LayoutInflater.from(context)

    /**
     * With maxResults null every item is shown; otherwise the smaller count wins, e.g. maxResults
     * 3 with 10 activities gives 3, and with 2 activities gives 2.
     */
    override fun getCount(): Int = if (maxResults == null) data?.count() ?: 0 else Math.min(maxResults!!, data?.count() ?: 0)

    /**
     * Returns null rather than throwing when the list is missing or the position is past its end.
     */
    override fun getItem(position: Int): Activity? = if (data === null || position >= data!!.count()) null else data?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // Check we can re-use a view
        var view = convertView
        if (view == null) {
            // Re-use failed so create a new view and its view holder
            view = inflater.inflate(
                R.layout.cell_activity,
                parent,
                false
            )!!
            // The holder is attached once per inflated cell, so recycled cells skip the
            // findViewById lookups.
            view.tag = ViewHolder(view)
        }
        // Get the view holder and populate it with data
        (view.tag as? ViewHolder)?.also { viewHolder ->
            getItem(position)?.also { a ->
                viewHolder.photoImageView.loadImage(a.parsedImagePath(context))
                viewHolder.titleTextView.text = a.title
                viewHolder.dateTextView.text = a.fullDate(false)
                // An activity without equipment leaves this text empty.
                viewHolder.equipmentTextView.text = a.equipment?.name
            }
        }
        return view
    }

    private class ViewHolder(view: View) {
        val photoImageView: ImageView = view.findViewById(R.id.photoImageView)
        val dateTextView: TextView = view.findViewById(R.id.dateTextView)
        val titleTextView: TextView = view.findViewById(R.id.titleTextView)
        val equipmentTextView: TextView = view.findViewById(R.id.equipmentTextView)
    }
}
