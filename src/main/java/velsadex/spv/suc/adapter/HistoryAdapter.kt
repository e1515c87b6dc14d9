/*
 * Shows visit history records, each with a name, address, photo, finish time and date header. Rows
 * are grouped by check-in day. onBindViewHolder compares each row's check-in date with the row
 * above and shows the header only where a new day starts, so the list must be ordered by check-in
 * time for the grouping to hold. A tap on a row goes to the optional onCLickItem listener with the
 * row's position and view.
 */
package velsadex.spv.suc.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.TextView

import com.squareup.picasso.Picasso

import java.util.ArrayList

import velsadex.spv.suc.R
import velsadex.spv.suc.helper.masker.DateTimeMasker
import velsadex.spv.suc.helper.util.StringMasker
import velsadex.spv.suc.model.history.KunjunganHistory

class HistoryAdapter(
    private val context: Context?,
    private val items: ArrayList<KunjunganHistory>
    ) : RecyclerView.Adapter<HistoryViewHolder>() {

    var onCLickItem: OnCLickItem? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_list_history, parent, false)
        return HistoryViewHolder(v)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        // The first row has nothing above it to compare with, so it always shows the header.
        if (position == 0) {
            holder.vHeader.visibility = View.VISIBLE
        } else {
            // Hide the date header when the previous visit was checked in on the same day
            if (DateTimeMasker.convert(
                    items[position].checkinAt.toString(),
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd")
                    .equals(DateTimeMasker.convert(
                        items[position-1].checkinAt.toString(),
                        "yyyy-MM-dd HH:mm:ss",
                        "yyyy-MM-dd"))) {
                holder.vHeader.visibility = View.GONE
            } else {
                holder.vHeader.visibility = View.VISIBLE
            }
        }

        text(holder.tvName, items[position].name)
        text(holder.tvAddress, items[position].address)

        // The status is cleared on every bind, so a recycled holder never keeps text from an
        // earlier row.
        holder.tvStatus.text = ""

        // The pattern hh:mm aa gives a 12-hour time followed by an AM/PM marker.
        holder.tvCheckout.text = "Finish on : "+DateTimeMasker.convert(
            items[position].checkoutAt.toString(),
            "yyyy-MM-dd HH:mm:ss",
            "hh:mm aa")

        holder.tvDate.text = DateTimeMasker.convert(
            items[position].checkoutAt.toString(),
            "yyyy-MM-dd HH:mm:ss",
            "EEEE, dd MMM yyyy")

        Picasso.get().load(StringMasker().validateEmpty(items[position].photo))
            .placeholder(R.drawable.placeholder_jaringan)
            .into(holder.ivPhoto)

        // The lambda captures the position at bind time and replaces the listener left from the
        // holder's previous binding.
        holder.itemView.setOnClickListener {
            onCLickItem?.onClick(position,it)
        }
    }

    private fun text(textView: TextView, value: String?) {
        textView.text = StringMasker().validateEmpty(value)
    }

    override fun getItemCount(): Int = items.size

    private fun setFadeAnimation(view: View) {
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 500
        view.startAnimation(anim)
    }
}
