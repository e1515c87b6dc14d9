// Stand-in for the Kotlin Android Extensions plugin's synthetic views of activity_placedetail (the
// plugin no longer runs on the compiler used here): the views PlaceDetailActivity names.
package kotlinx.android.synthetic.main.activity_placedetail

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import velsadex.spv.suc.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.srlList: SwipeRefreshLayout get() = findViewById(R.id.srlList)
val Activity.rvList: RecyclerView get() = findViewById(R.id.rvList)
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
val Activity.tv_address: TextView get() = findViewById(R.id.tv_address)
val Activity.iv_place: ImageView get() = findViewById(R.id.iv_place)
val Activity.tv_empty: TextView get() = findViewById(R.id.tv_empty)
