/*
 * Builds a read-only view of the answered checklist items for one category received in the Intent,
 * with one row per item chosen by the item's type. onCreate first copies the
 * ChecklistCategoryHistory's name and item list into fields. setUpToolbar and setupChecklist run
 * only after that, because the title comes from strName and the rows come from checklists. Text
 * and input answers are shown as text, and checkbox and radio options are split on ";" with the
 * answered ones pre-checked. Upload items load an image that opens ImagePreviewActivity when
 * tapped. Each row gets its 1-based number and question text and is appended to v_checklist in
 * list order.
 */
package velsadex.spv.suc.ui.checklist

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.Toolbar
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.squareup.picasso.Picasso

import velsadex.spv.suc.R
import velsadex.spv.suc.helper.util.Cons.CHECKLIST_TYPE_CHECKBOX
import velsadex.spv.suc.helper.util.Cons.CHECKLIST_TYPE_INPUT
import velsadex.spv.suc.helper.util.Cons.CHECKLIST_TYPE_RADIO
import velsadex.spv.suc.helper.util.Cons.CHECKLIST_TYPE_TEXT
import velsadex.spv.suc.helper.util.Cons.CHECKLIST_TYPE_UPLOAD
import velsadex.spv.suc.helper.util.Cons.KEY_DATA
import velsadex.spv.suc.helper.util.Cons.KEY_URL
import velsadex.spv.suc.helper.util.Cons.TAG
import velsadex.spv.suc.model.history.ChecklistCategoryHistory
import velsadex.spv.suc.model.history.ChecklistItemHistory
import velsadex.spv.suc.ui.BaseActivity

class ChecklistHistoryActivity : BaseActivity() {

    private var toolbar: Toolbar? = null
    private var checklistContainer: LinearLayout? = null
    private lateinit var categoryHistory: ChecklistCategoryHistory
    private var strName: String? = null
    private var intIdK: Long? = 0L
    /**
     * Filled only in onCreate from the category's ceklist; it stays empty when the extras are
     * missing or ceklist is null, and then no rows are built.
     */
    private val checklists = ArrayList<ChecklistItemHistory>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checklist_history)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        checklistContainer = findViewById<LinearLayout>(R.id.v_checklist)

        // With no extras, strName stays null so the toolbar text is blank, and checklists stays
        // empty.
        if (intent.extras != null) {
            try {
                val bundle = intent.extras
                categoryHistory = bundle!!.getSerializable(KEY_DATA) as ChecklistCategoryHistory

                Log.e(TAG, gson.toJson(categoryHistory))

                intIdK = categoryHistory.idKCek
                strName = categoryHistory.nama
                categoryHistory.ceklist?.let { checklists.addAll(it) }

            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }

        // Both calls read the fields filled above, so they must run after the extras are parsed.
        setUpToolbar()
        setupChecklist()

    }

    private fun setupChecklist() {
        val inflater = LayoutInflater.from(this)
        // The loop index also supplies the shown number, so an item of unknown type leaves a gap:
        // for types text, unknown and radio, the numbers shown are "1." and "3.".
        for (i in checklists.indices) {
            val history = checklists[i]
            var checklistView: FrameLayout? = null
            when {
                // Input and text items share one display layout that shows the stored content as
                // plain text.
                history.type == CHECKLIST_TYPE_INPUT || history.type == CHECKLIST_TYPE_TEXT -> {
                    checklistView =
                        inflater.inflate(R.layout.checklist_text_display, null, false) as FrameLayout
                    val showAnswer = checklistView.findViewById<TextView>(R.id.tv_answer)
                    try {
                        showAnswer.text = history.content
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }


                }
                history.type == CHECKLIST_TYPE_CHECKBOX -> {
                    checklistView = inflater.inflate(R.layout.checklist_checkbox_display, null, false) as FrameLayout
                    val view = checklistView!!.findViewById<View>(R.id.v_block)
                    val checkContainer = checklistView.findViewById<LinearLayout>(R.id.check_container)
                    // Options and answers are both ";"-separated, and an option is checked if it
                    // matches any answer while ignoring case. For example, options "A;B;C" with
                    // content "b;c" checks B and C.
                    val options = history.options?.split(";")
                    val answerList = history.content?.split(";")

                    if (options != null) {
                        for (opt in options) {
                            val checkBox = AppCompatCheckBox(this)
                            checkBox.text = opt
                            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                            checkBox.setTextColor(ContextCompat.getColor(this, R.color.text_default))
                            checkBox.setButtonDrawable(R.drawable.selector_checkbox)
                            if (answerList != null) {
                                for (choose in answerList) {
                                    if (opt.equals(choose, ignoreCase = true))
                                        checkBox.isChecked = true
                                }
                            }
                            checkContainer.addView(checkBox)
                        }
                    }

                    // v_block gets a listener that does nothing, so taps on it are taken without
                    // any action.
                    view.setOnClickListener {  }
                }
                history.type == CHECKLIST_TYPE_RADIO -> {
                    checklistView = inflater.inflate(R.layout.checklist_radio_display, null, false) as FrameLayout
                    val view = checklistView!!.findViewById<View>(R.id.v_block)
                    val radioGroup = checklistView.findViewById<RadioGroup>(R.id.radio_container)
                    val options = history.options?.split(";")
                    if (options != null) {
                        for (opt in options) {
                            val radioButton = AppCompatRadioButton(this)
                            radioButton.text = opt
                            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                            radioButton.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.text_default
                                )
                            )
                            radioButton.setButtonDrawable(R.drawable.selector_radio)
                            // Only the option equal to the whole content, ignoring case, is
                            // checked; with null content no option matches.
                            if (opt.equals(history.content, ignoreCase = true)) {
                                radioButton.isChecked = true
                            }
                            radioGroup.addView(radioButton)
                        }
                    }

                    view.setOnClickListener { }
                }
                history.type == CHECKLIST_TYPE_UPLOAD -> {
                    checklistView =
                        inflater.inflate(R.layout.checklist_photo_display, null, false) as FrameLayout
                    val view = checklistView!!.findViewById<ImageView>(R.id.btn_photo)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // This transition name matches the name passed to
                        // makeSceneTransitionAnimation in the click handler below.
                        view.transitionName = "image"
                    }

                    try {
                        // Empty content is swapped for "invalid" because Picasso rejects an empty
                        // path. Null content throws at the !! and is caught below, which leaves
                        // the image without a picture or a click handler.
                        val urlImg = if (history.content!!.isEmpty()) "invalid" else history.content
                        Picasso.get()
                            .load(urlImg).into(view)

                        view.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {

                                val intent = Intent(this@ChecklistHistoryActivity, ImagePreviewActivity::class.java)
                                intent.putExtra(KEY_URL, urlImg)

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // On Lollipop and later, the tapped ImageView is the shared
                                    // element for the preview screen; older versions start the
                                    // preview with no transition.
                                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@ChecklistHistoryActivity, v!!, "image")
                                    startActivity(intent, options.toBundle())
                                } else
                                    startActivity(intent)
                            }
                        })

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }

            }
            // Types that match no branch leave checklistView null, and those items are skipped.
            if (checklistView != null) {
                val textNumber = checklistView.findViewById<TextView>(R.id.tv_no)
                val textQuestion = checklistView.findViewById<TextView>(R.id.tv_ask)
                try {
                    // Index 2 gives the text "3.", so the numbering is 1-based.
                    textNumber.text = (i + 1).toString() + "."
                    textQuestion.text = history.description
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
                checklistContainer?.addView(checklistView)
            }
        }
    }

    private fun setUpToolbar() {
        setSupportActionBar(toolbar)
        // This setup mirrors CategoryChecklistActivity, except that the title is the category name
        // instead of a fixed string.
        val mActionBarView = layoutInflater.inflate(R.layout.toolbar_layout, null)
        val mActionBarParams = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        val tvActionbar = mActionBarView.findViewById<TextView>(R.id.tv_actionbar)
        // A null strName is shown as empty text.
        tvActionbar.text = strName
        tvActionbar.isAllCaps = true
        tvActionbar.visibility = View.VISIBLE

        val actionBar = supportActionBar
        actionBar?.setCustomView(mActionBarView, mActionBarParams)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_back_white)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowCustomEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation acts as a back press, and super still runs and its result is returned.
            android.R.id.home ->
                onBackPressed()

        }

        return super.onOptionsItemSelected(item)
    }
}
