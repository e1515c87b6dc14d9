/*
 * Holds the views of one HistoryAdapter row, found once in the inflated layout: the day header,
 * photo, name, address, date, status and finish-time text.
 */
package velsadex.spv.suc.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView

import velsadex.spv.suc.R

class HistoryViewHolder(view: View): RecyclerView.ViewHolder(view) {

    /**
     * It is looked up as a FrameLayout but kept as a plain View, since HistoryAdapter only
     * switches its visibility.
     */
    val vHeader: View = view.findViewById<FrameLayout>(R.id.vheader)
    val ivPhoto: RoundedImageView = view.findViewById(R.id.iv_jaringan)
    val tvName: TextView = view.findViewById(R.id.tv_name)
    val tvAddress: TextView = view.findViewById(R.id.tv_address)
    val tvDate: TextView = view.findViewById(R.id.tvDate)
    val tvStatus: TextView = view.findViewById(R.id.tv_status)
    val tvCheckout: TextView = view.findViewById(R.id.tc_checkout)

}
