package velsadex.spv.suc.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar

import velsadex.spv.suc.R

/**
 * The loading row of an item_progressbar layout.
 */
class ProgressViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)

}
