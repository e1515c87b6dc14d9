/*
 * Shows the checklist categories of one visit history record received in the launching Intent, and
 * opens a detail screen for the category the user taps. onCreate reads a KunjunganHistory from the
 * extras under KEY_DATA and hands its kategoriCeklist list to ChecklistHistoryListAdapter on
 * rvList. It then fills the header with the employee name, photo and formatted checkout time. A
 * tap sends the category at the tapped position to ChecklistHistoryActivity under the same
 * KEY_DATA key. setUpToolbar replaces the plain title with a centred custom view, and the home
 * arrow acts as back.
 */
package velsadex.spv.suc.ui.checklist

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_category_checklist.*

import velsadex.spv.suc.R
import velsadex.spv.suc.adapter.ChecklistHistoryListAdapter
import velsadex.spv.suc.helper.list.ItemClickSupport
import velsadex.spv.suc.helper.masker.DateTimeMasker
import velsadex.spv.suc.helper.util.Cons.KEY_DATA
import velsadex.spv.suc.helper.util.Cons.TAG
import velsadex.spv.suc.model.history.KunjunganHistory
import velsadex.spv.suc.ui.BaseActivity

class CategoryChecklistActivity : BaseActivity() {

    /**
     * Set once in onCreate and read again by the click listener, so a tapped position indexes the
     * same list the adapter was given.
     */
    private lateinit var kunjunganHistory: KunjunganHistory
    private lateinit var categoryAdapter: ChecklistHistoryListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_checklist)
        setUpToolbar()

        val bundle = intent.extras

        kunjunganHistory = bundle.getSerializable(KEY_DATA) as KunjunganHistory

        Log.e(TAG, gson.toJson(kunjunganHistory))

        val layoutManager = LinearLayoutManager(this)
        // The adapter and the click handler both index kategoriCeklist, so row i on screen is
        // always the category sent on for position i.
        categoryAdapter = ChecklistHistoryListAdapter(this, kunjunganHistory.kategoriCeklist)
        rvList.adapter = categoryAdapter
        rvList.layoutManager = layoutManager
        rvList.setHasFixedSize(true)

        ItemClickSupport.addTo(rvList)
            .setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                override fun onItemClicked(
                    recyclerView: RecyclerView,
                    position: Int,
                    v: View
                ) {
                    val intent = Intent(this@CategoryChecklistActivity, ChecklistHistoryActivity::class.java)
                    // ChecklistHistoryActivity reads this back with getSerializable under KEY_DATA
                    // and casts it to ChecklistCategoryHistory, so the key and type must stay in
                    // step with that screen.
                    intent.putExtra(KEY_DATA, kunjunganHistory.kategoriCeklist?.get(position))
                    startActivity(intent)
                }
            })

            tv_name.text = kunjunganHistory.karyawanName
            // The empty-state text is visible only when the category list has no entries, and
            // hidden otherwise.
            tv_empty.visibility = if (kunjunganHistory.kategoriCeklist!!.isEmpty()) View.VISIBLE else View.GONE

            // A null or empty photo path skips the load, so iv_petugas keeps the image from its layout.
            if(!kunjunganHistory.karyawanPhoto.isNullOrEmpty()) {
                Picasso.get()
                    .load(kunjunganHistory.karyawanPhoto)
                    .into(iv_petugas)
            }

            // checkoutAt is turned into a string and re-formatted from the "yyyy-MM-dd HH:mm:ss"
            // pattern into "dd MMM yyyy HH:mm" before the "Last visit at" prefix is added.
            tv_time.text = "Last visit at ${DateTimeMasker.convert(kunjunganHistory.checkoutAt.toString(),
                "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy HH:mm")}"

    }

    private fun setUpToolbar() {
        setSupportActionBar(toolbar)
        // The view is inflated without a parent because its layout params are passed separately to
        // setCustomView below.
        val mActionBarView =
            layoutInflater.inflate(R.layout.toolbar_layout, null)
        val mActionBarParams = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.MATCH_PARENT,
            Gravity.CENTER)
        val tvActionbar =
            mActionBarView.findViewById<TextView>(R.id.tv_actionbar)
        tvActionbar.setText(R.string.title_task)
        tvActionbar.setAllCaps(true)
        tvActionbar.visibility = View.VISIBLE

        val actionBar = supportActionBar
        // The custom view uses wrap width, full height and Gravity.CENTER, and the default title
        // is switched off so only tv_actionbar shows.
        actionBar!!.setCustomView(mActionBarView, mActionBarParams)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_white)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowCustomEnabled(true)
        actionBar.setDisplayShowTitleEnabled(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow is handled as a back press, and super is still called afterwards with
            // its result returned.
            android.R.id.home ->
                onBackPressed()

        }
        return super.onOptionsItemSelected(item)
    }

}
