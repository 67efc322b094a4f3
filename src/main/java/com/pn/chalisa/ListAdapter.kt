/*
 * Binds a fixed list of MyMedia to rows, one TextView inflated from item_media per visible item.
 * Each bind sets the row text and replaces its click listener, so a recycled row always reports
 * the item it now shows.
 */
package com.pn.chalisa

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pn.chalisa.models.MyMedia

/**
 * One row per track, showing its displayName; tapping a row hands its item to onClick.
 */
class ListAdapter(
    private val context: Context,
    private val list: List<MyMedia>,
    private val onClick: (MyMedia) -> Unit
) : RecyclerView.Adapter<ListAdapter.ViewHolder>() {

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * The layout's root view must be a TextView, or this cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.text.text = item.displayName
        holder.text.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = list.size
}
