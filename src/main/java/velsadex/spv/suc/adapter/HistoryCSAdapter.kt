/*
 * Shows visit history records as rows holding the visiting employee's name, photo and last-visit
 * time. onCreateViewHolder inflates the employee visit layout into a HistoryPetugasViewHolder.
 * onBindViewHolder fills that holder from the record at the same position, passing the name and
 * the photo URL through StringMasker.validateEmpty. A tap on a row calls the optional onCLickItem
 * with the position and the tapped view.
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

class HistoryCSAdapter(
  private val context: Context?,
  private val items: ArrayList<KunjunganHistory>
) : RecyclerView.Adapter<HistoryPetugasViewHolder>() {

  var onCLickItem: OnCLickItem? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryPetugasViewHolder {
    val v = LayoutInflater.from(context).inflate(R.layout.item_list_kunjungan_petugas, parent, false)
    return HistoryPetugasViewHolder(v)
  }

  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(holder: HistoryPetugasViewHolder, position: Int) {
    text(holder.tvName, items[position].karyawanName)
    // checkoutAt is parsed as yyyy-MM-dd HH:mm:ss and shown as the day, short month name, year and
    // 24-hour time.
    holder.tvTime.text = "Last visit at "+DateTimeMasker.convert(items[position].checkoutAt.toString(),
      "yyyy-MM-dd HH:mm:ss","dd MMM yyyy HH:mm")
    Picasso.get()
      .load(StringMasker().validateEmpty(items[position].karyawanPhoto))
      .placeholder(R.drawable.placeholder_jaringan)
      .into(holder.ivPhoto)
    holder.itemView.setOnClickListener {
      // If onCLickItem is null, the tap does nothing.
      onCLickItem?.onClick(position,it)
    }
  }

  private fun text(textView: TextView, value: String?) {
    textView.setText(StringMasker().validateEmpty(value))
  }

  override fun getItemCount(): Int = items.size

  private fun setFadeAnimation(view: View) {
    val anim = AlphaAnimation(0.0f, 1.0f)
    anim.duration = 500
    view.startAnimation(anim)
  }
}
