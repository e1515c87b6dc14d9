/*
 * Callback the adapters call with a tapped row's position and view.
 */
package velsadex.spv.suc.adapter

import android.view.View

interface OnCLickItem {

    fun onClick(position: Int, view: View)

}
