// Stand-in for the Kotlin Android Extensions plugin's synthetic views of toolbar_layout on a View
// (the plugin no longer runs on the compiler used here): the view CSDetailActivity names.
package kotlinx.android.synthetic.main.toolbar_layout.view

import android.view.View
import android.widget.TextView
import velsadex.spv.suc.R

val View.tv_actionbar: TextView get() = findViewById(R.id.tv_actionbar)
