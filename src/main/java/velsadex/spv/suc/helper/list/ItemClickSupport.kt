/*
 * Adds item clicks to a RecyclerView without changing the adapter. addTo registers an attach
 * listener, which puts a click listener on each child as it attaches. setOnItemClickListener
 * stores the callback that those listeners read at click time, so the callback can be set or
 * replaced after rows already exist.
 */
package velsadex.spv.suc.helper.list

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Row clicks for a RecyclerView: each row gets a click listener when it is attached, and a click
 * reports the row's adapter position.
 */
class ItemClickSupport private constructor(private val recyclerView: RecyclerView) {

    /**
     * Stays null until it is set; clicks before that do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    init {
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // The position is looked up at click time, so it reflects moves made since the row
                // attached; for a row being removed it can be RecyclerView.NO_POSITION.
                view.setOnClickListener { v ->
                    onItemClickListener?.onItemClicked(recyclerView, recyclerView.getChildAdapterPosition(v), v)
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }

    fun setOnItemClickListener(listener: OnItemClickListener): ItemClickSupport {
        onItemClickListener = listener
        return this
    }

    fun interface OnItemClickListener {
        fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View)
    }

    companion object {
        fun addTo(recyclerView: RecyclerView): ItemClickSupport = ItemClickSupport(recyclerView)
    }
}
