// Stand-in for the Kotlin Android Extensions plugin's synthetic views of
// activity_category_checklist (the plugin no longer runs on the compiler used here): the views
// CategoryChecklistActivity names.
package kotlinx.android.synthetic.main.activity_category_checklist

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import velsadex.spv.suc.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.rvList: RecyclerView get() = findViewById(R.id.rvList)
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
val Activity.iv_petugas: ImageView get() = findViewById(R.id.iv_petugas)
val Activity.tv_time: TextView get() = findViewById(R.id.tv_time)
val Activity.tv_empty: TextView get() = findViewById(R.id.tv_empty)
