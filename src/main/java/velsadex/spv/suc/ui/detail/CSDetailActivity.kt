/*
 * Shows one CS record's name and photo above a paged list of its visit history from the server,
 * and opens the checklist screen for a tapped history entry. onCreate reads the CS from the
 * intent, wires pull-to-refresh and endless scrolling to listHistory, then calls setHistory to
 * clear the list and request the first page. listHistory sends the stored user's sid with limit
 * and offset. Its callback replaces the shared historys list when offset is 0, or appends to it
 * otherwise, then refreshes the adapter, the empty label and the spinner.
 */
package velsadex.spv.suc.ui.detail

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.MenuItem
import android.view.View

import com.google.gson.Gson
import com.squareup.picasso.Picasso

import io.realm.Realm

import java.io.IOException

import kotlinx.android.synthetic.main.activity_csdetail.*
import kotlinx.android.synthetic.main.toolbar_layout.view.*

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import velsadex.spv.suc.R
import velsadex.spv.suc.adapter.HistoryAdapter
import velsadex.spv.suc.adapter.OnCLickItem
import velsadex.spv.suc.api.RestClient
import velsadex.spv.suc.helper.list.EndlessRecyclerViewScrollListener
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.model.CS
import velsadex.spv.suc.model.history.KunjunganHistory
import velsadex.spv.suc.model.session.User
import velsadex.spv.suc.ui.BaseActivity
import velsadex.spv.suc.ui.checklist.CategoryChecklistActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CSDetailActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any listener can read cs.id.
     */
    lateinit var cs: CS

    private var historyAdapter: HistoryAdapter? = null

    /**
     * Page size, and every request uses it as the limit.
     */
    val intLimit: Int = 10
    private var intOffset: Int = 0

    /**
     * Backs HistoryAdapter and is changed in place, so every change must be followed by
     * notifyDataSetChanged for the list to update.
     */
    private val historys = ArrayList<KunjunganHistory>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_csdetail)
        setUpToolbar()

        // Throws if the intent has no extras, or if Cons.KEY_DATA is missing or is not a CS.
        cs = intent.extras!!.getSerializable(Cons.KEY_DATA) as CS

        val layoutManager = LinearLayoutManager(this)


        srlList.setOnRefreshListener {
            srlList.isRefreshing = true
            // An offset of 0 makes the callback clear the list, so a refresh replaces the rows
            // instead of duplicating them.
            listHistory(intLimit,0, cs.id)

        }

        srlList.setColorSchemeResources(
                R.color.colorPrimaryDark,
                R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorPrimary
        )

        historyAdapter = HistoryAdapter(this,historys)
        historyAdapter!!.onCLickItem = object : OnCLickItem {
            override fun onClick(position: Int, view: View) {
                // position indexes historys directly, so the adapter's rows must stay in the same
                // order as this list.
                startActivity(Intent(this@CSDetailActivity, CategoryChecklistActivity::class.java).putExtra(Cons.KEY_DATA, historys[position]))
            }
        }
        rvList.adapter = historyAdapter


        rvList.layoutManager = layoutManager
        rvList.setHasFixedSize(true)


        rvList.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                See.log("$page --- $totalItemsCount")
                // The offset is page times intLimit, so page 3 with a limit of 10 requests offset
                // 30.
                listHistory(intLimit, page * intLimit, cs.id)
            }
        })
        // Runs after the adapter is attached, because setHistory notifies it.
        setHistory()
    }

    private fun setHistory() {
        tv_name.text = cs.name

        if(!cs.photo.isNullOrEmpty()){
            Picasso
                    .get()
                    .load(cs.photo)
                    .into(iv_petugas)
        }

        historys.clear()
        historyAdapter?.notifyDataSetChanged()

        // The list was just cleared, so the empty label shows until the first reply fills the
        // list.
        tv_empty.visibility = if (historys.isEmpty()) View.VISIBLE else View.GONE

        listHistory(intLimit,0, cs.id)
        // The request is asynchronous, so the list is still empty here and the spinner keeps
        // turning until the callback turns it off.
        srlList.isRefreshing = historys.isEmpty()

    }

    /**
     * limit is how many rows to fetch, offset is the index of the first row, and id is the CS
     * whose history is requested.
     */
    fun listHistory(
        limit: Int,
        offset: Int,
        id: Long?
    ) {

        see("api", "list activity")

        // The stored user with idUser 1 is copied out because use closes the Realm instance, and
        // its sid authenticates the request; with no stored user the sid is null.
        val user = Realm.getDefaultInstance().use { realm ->
            realm.where(User::class.java).equalTo("idUser", Cons.USER).findFirst()?.let { realm.copyFromRealm(it) }
        }

        // Retrofit runs these callbacks on the Android main thread by default, which is why they
        // can touch views directly.
        RestClient.getClient().history(user?.sid,limit, offset, id).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                See.log("status code = " + response.code())
                // The spinner stops for any HTTP reply, whether or not it succeeded.
                srlList.isRefreshing = false
                if (response.isSuccessful) {
                    try {
                        val s = response.body()!!.string()
                        See.log("response: $s")
                        val dataObject = JSONObject(s)
                        // A missing api_status throws JSONException, which is handled below as a
                        // connection problem.
                        val result = dataObject.getInt("api_status")

                        // An error reply may have no "data"; optJSONArray then gives null, which
                        // only a status of 1 would read.
                        val array = dataObject.optJSONArray("data")

                        if (result == 1) {

                            // Gson turns the JSON array into KunjunganHistory objects.
                            val patrolled = Gson().fromJson(array.toString(), Array<KunjunganHistory>::class.java).toList()

                            // the first page replaces the list, later pages append to it
                            if (offset == 0){
                                historys.clear()
                            }

                            historys.addAll(patrolled)
                            historyAdapter?.notifyDataSetChanged()
                            // The empty label reflects the combined list, so a later page with no
                            // rows leaves it hidden while earlier rows remain.
                            tv_empty.visibility = if (historys.isEmpty()) View.VISIBLE else View.GONE


                        } else {
                            val code = dataObject.getInt("api_status")
                            See.log("code -> $code")

                            // Shows the server's own message; if api_message is absent, getString
                            // throws and the connection dialog is shown instead.
                            toast(dataObject.getString("api_message"))
                        }


                    } catch (e: IOException) {
                        e.printStackTrace()
                        dialogConnectionProblem()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        dialogConnectionProblem()
                    }

                } else {
                    // A non-2xx status shows the same dialog without reading the body.
                    See.log("error")
                    dialogConnectionProblem()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Failure covers transport errors where no HTTP reply arrived.
                See.log("failure: " + t.localizedMessage)
                dialogConnectionProblem()
            }
        })
    }


    private fun setUpToolbar() {
        setSupportActionBar(toolbar)

        // The inflated view replaces the default title, centred across the bar's height.
        val mCustomView = layoutInflater.inflate(R.layout.toolbar_layout, null)

        val mLayoutParams = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )

        mCustomView.apply {
            tv_actionbar.setText(R.string.title_CS)
            tv_actionbar.isAllCaps = true
            tv_actionbar.visibility = View.VISIBLE
        }

        supportActionBar!!.apply {
            setCustomView(mCustomView, mLayoutParams)
            // Turns the home arrow into a back button, which onOptionsItemSelected handles.
            setHomeAsUpIndicator(R.drawable.ic_back_white)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowCustomEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            android.R.id.home -> {
                // The home arrow acts like the back key before the default handling runs.
                onBackPressed()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
