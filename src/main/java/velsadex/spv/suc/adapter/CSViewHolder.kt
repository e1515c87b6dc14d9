/*
 * Holds the photo and name views of one CSAdapter row, found once in the inflated layout so that
 * later rebinds skip the lookup.
 */
package velsadex.spv.suc.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView

import velsadex.spv.suc.R

class CSViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val ivPhoto: RoundedImageView = view.findViewById(R.id.iv_petugas)
    val tvName: TextView = view.findViewById(R.id.tv_name)

}
