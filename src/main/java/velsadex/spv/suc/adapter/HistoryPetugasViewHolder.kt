/*
 * Holds the photo, name and time views of one HistoryCSAdapter row, found once in the inflated
 * layout and reused on every rebind.
 */
package velsadex.spv.suc.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView

import velsadex.spv.suc.R

class HistoryPetugasViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val ivPhoto: RoundedImageView = view.findViewById(R.id.iv_petugas)
    val tvName: TextView = view.findViewById(R.id.tv_name)
    val tvTime: TextView = view.findViewById(R.id.tv_time)

}
