/*
 * Binds a list of places into a RecyclerView. onCreateViewHolder inflates an item_list_place row,
 * and its ViewHolder looks up the three views once. onBindViewHolder then fills those views from
 * the place at that position. The adapter keeps the list it was given, so the caller's later
 * changes to that list show once the adapter is notified.
 */
package velsadex.spv.suc.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import java.util.ArrayList

import velsadex.spv.suc.R
import velsadex.spv.suc.helper.util.StringMasker
import velsadex.spv.suc.model.Place

/**
 * One item_list_place row per place: its name, address and photo.
 */
class PlaceAdapter(
    private val context: Context?,
    private val items: ArrayList<Place>
    ) : RecyclerView.Adapter<PlaceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_list_place, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // validateEmpty turns a null or empty name or address into "-", as HelpersTest checks, so
        // a row does not show a blank field.
        holder.tvName.text = StringMasker().validateEmpty(items[position].name)
        holder.tvAddress.text = StringMasker().validateEmpty(items[position].address)
        // The photo also goes through validateEmpty, so Picasso gets a non-null path; the
        // placeholder shows while the image loads.
        Picasso.get().load(StringMasker().validateEmpty(items[position].photo))
            .placeholder(R.drawable.placeholder_jaringan)
            .into(holder.ivPhoto)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Finds the row's views once per inflated row, so rebinding a recycled row needs no
     * findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPhoto: RoundedImageView = view.findViewById(R.id.iv_place)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val tvAddress: TextView = view.findViewById(R.id.tv_address)
    }
}
