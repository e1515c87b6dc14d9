/*
 * Lists the checklist categories of a history record, showing each category's name with its check
 * mark made visible. Stable ids are turned on, and each row's id is its position. Each position
 * also gets its own view type, so a holder built for one row is only reused for that same row.
 */
package velsadex.spv.suc.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import velsadex.spv.suc.R
import velsadex.spv.suc.model.history.ChecklistCategoryHistory

class ChecklistHistoryListAdapter(
  private val context: Context,
  private val checklistCategories: List<ChecklistCategoryHistory>?
) : RecyclerView.Adapter<ChecklistHistoryListAdapter.ViewHolder>() {

  init {
    setHasStableIds(true)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChecklistHistoryListAdapter.ViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.item_list_checklist_history, parent, false)
    return ViewHolder(v)
  }

  override fun onBindViewHolder(viewHolder: ChecklistHistoryListAdapter.ViewHolder, position: Int) {
    val checklistCategory = this.checklistCategories?.get(position)
    try {
      // If the category is null, the name is set to null, which shows as empty text.
      viewHolder.tvName.text = checklistCategory?.nama
      viewHolder.ivCheck.visibility = View.VISIBLE
    } catch (e: NullPointerException) {
      e.printStackTrace()
    }
  }

  /**
   * The list must not be null, because the !! throws if the RecyclerView asks for the count of a
   * null list.
   */
  override fun getItemCount(): Int = this.checklistCategories?.size!!

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  // Every row gets its own view type, so rows are never recycled into each other
  override fun getItemViewType(position: Int): Int {
    return position
  }

  inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var tvName: TextView = itemView.findViewById(R.id.tv_name)
    var ivCheck: ImageView = itemView.findViewById(R.id.iv_check)
  }
}
