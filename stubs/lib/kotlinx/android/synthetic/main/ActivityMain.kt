// Stand-in for the Kotlin Android Extensions plugin's synthetic views of activity_main (the
// plugin no longer runs on the compiler used here): the views MainActivity names.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import velsadex.spv.suc.R

val Activity.vpMain: ViewPager get() = findViewById(R.id.vpMain)
val Activity.tabMain: TabLayout get() = findViewById(R.id.tabMain)
val Activity.etSearch: EditText get() = findViewById(R.id.etSearch)
val Activity.btn_search: ImageView get() = findViewById(R.id.btn_search)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.v_edit_profile: View get() = findViewById(R.id.v_edit_profile)
