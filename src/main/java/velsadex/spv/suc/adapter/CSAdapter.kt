/*
 * Feeds a RecyclerView from a list of CS records and shows each one as a row with a name and a
 * photo. A slot that holds null is shown as an indeterminate progress row instead. getItemViewType
 * picks the row kind for each position, and onCreateViewHolder inflates the layout for that kind.
 * onBindViewHolder then fills the row based on which holder class it received. The name and the
 * photo URL pass through StringMasker.validateEmpty before use, and Picasso shows a placeholder
 * drawable while the photo loads.
 */
package velsadex.spv.suc.adapter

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
import velsadex.spv.suc.helper.util.StringMasker
import velsadex.spv.suc.model.CS

class CSAdapter(
    private val context: Context?,
    private val items: ArrayList<CS>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val VIEW_ITEM = 1
    private var VIEW_PROG = 0

    var onCLickItem: OnCLickItem? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        if (viewType == VIEW_ITEM) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_list_petugas, parent, false)
            vh = CSViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_progressbar, parent, false)
            vh = ProgressViewHolder(v)
        }
        return vh
    }

    override fun getItemViewType(position: Int): Int {
        // A null slot maps to VIEW_PROG, so onCreateViewHolder inflates the progress layout for it
        // and onBindViewHolder takes its else branch.
        return if (items[position] != null) VIEW_ITEM else VIEW_PROG
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CSViewHolder) {
            text(holder.tvName, items[position].name)
            Picasso.get().load(StringMasker().validateEmpty(items[position].photo))
                .placeholder(R.drawable.placeholder_jaringan)
                .into(holder.ivPhoto)
        } else {
            (holder as ProgressViewHolder).progressBar.isIndeterminate = true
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
