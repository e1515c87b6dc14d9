/*
 * Shows one place's name, address and photo above a paged list of its visit history loaded from
 * the server. onCreate reads the Place from the intent, wires the list, pull-to-refresh and
 * endless scroll, and then calls setHistory for the first load. Every load goes through
 * listHistory, which fetches one page and either replaces or extends the shared history list
 * depending on the offset. Tapping a history row opens the checklist screen for that visit.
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
import android.widget.TextView

import com.google.gson.Gson
import com.squareup.picasso.Picasso

import io.realm.Realm

import java.io.IOException

import kotlinx.android.synthetic.main.activity_placedetail.*

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import velsadex.spv.suc.R
import velsadex.spv.suc.adapter.HistoryCSAdapter
import velsadex.spv.suc.api.RestClient
import velsadex.spv.suc.helper.list.EndlessRecyclerViewScrollListener
import velsadex.spv.suc.helper.list.ItemClickSupport
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.model.Place
import velsadex.spv.suc.model.history.KunjunganHistory
import velsadex.spv.suc.model.session.User
import velsadex.spv.suc.ui.BaseActivity
import velsadex.spv.suc.ui.checklist.CategoryChecklistActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlaceDetailActivity : BaseActivity() {
    /**
     * Assigned from the intent in onCreate before any other method reads it.
     */
    lateinit var place: Place
    private var historyAdapter: HistoryCSAdapter? = null
    /**
     * The adapter holds this same list instance, so each change here must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private val historys = ArrayList<KunjunganHistory>()
    /**
     * Page size sent as the limit of every history request.
     */
    val intLimit = 10
    private var intOffset: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_placedetail)
        setUpToolbar()
        // The starting intent must carry a Place under Cons.KEY_DATA, or this cast throws.
        place = intent.extras.getSerializable(Cons.KEY_DATA) as Place
        val layoutManager = LinearLayoutManager(this)
        // A refresh asks again from offset 0, so listHistory replaces the list instead of
        // appending.
        srlList.setOnRefreshListener {
            srlList.isRefreshing = true
            listHistory(intLimit, 0, place.id)
        }
        srlList.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimary)
        historyAdapter = HistoryCSAdapter(this, historys)
        rvList.adapter = historyAdapter
        rvList.layoutManager = layoutManager
        rvList.setHasFixedSize(true)
        // The tapped history entry is passed on under the same Cons.KEY_DATA key.
        ItemClickSupport.addTo(rvList).setOnItemClickListener { recyclerView, position, v ->
            startActivity(Intent(this, CategoryChecklistActivity::class.java).putExtra(Cons.KEY_DATA, historys[position]))
        }
        // Loads the next page of history when the list is scrolled to the end
        rvList.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                See.log("$page --- $totalItemsCount")
                // The offset is page times page size, so page 2 with a limit of 10 requests offset
                // 20.
                val offset = page * intLimit
                listHistory(intLimit, offset, place.id)
            }
        })
        setHistory()
    }

    private fun setHistory() {
        tv_name.text = place.name
        tv_address.text = place.address
        // A null or empty photo skips the image load.
        if (!place.photo.isNullOrEmpty())
            Picasso.get().load(place.photo).into(iv_place)
        // Clearing first means the empty label below always shows until the first reply arrives.
        historys.clear()
        historyAdapter?.notifyDataSetChanged()
        tv_empty.visibility = if (historys.isEmpty()) View.VISIBLE else View.GONE
        listHistory(intLimit, 0, place.id)
        // The list was just cleared, so the spinner turns on here and stays on until onResponse
        // turns it off.
        srlList.isRefreshing = historys.isEmpty()
    }

    internal fun listHistory(limit: Int, offset: Int, place: String) {
        see("api", "list activity")
        var user: User? = null
        // The user with idUser 1 is copied out of Realm so it can still be read after `use` closes
        // the instance. If no user is found, `user?.sid` passes null.
        Realm.getDefaultInstance().use { realm -> user = realm.where(User::class.java).equalTo("idUser", Cons.USER).findFirst()?.let { realm.copyFromRealm(it) } }

        // The request is asynchronous, and its callbacks later update the views and the shared
        // list.
        val apiGet = RestClient.getClient().historyplace(user?.sid, limit, offset, place)

        apiGet.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                See.log("status code = " + response.code())
                srlList.isRefreshing = false
                if (response.isSuccessful) {
                    try {
                        // string() reads the whole body and can throw IOException, which the catch
                        // below handles.
                        val sResponse = response.body()!!.string()
                        See.log("response: " + sResponse)

                        val json = JSONObject(sResponse)
                        // An api_status of 1 means success, and any other value shows the server's
                        // api_message.
                        val code = json.getInt("api_status")
                        // An error reply may have no `data` array; optJSONArray then gives null,
                        // which only a code of 1 would read.
                        val data = json.optJSONArray("data")
                        if (code == 1) {

                            val mData = Gson().fromJson(data.toString(), Array<KunjunganHistory>::class.java).toList()
                            // Offset 0 marks a first load or a refresh, so the old rows are
                            // dropped; later pages are appended to them.
                            if (offset == 0)
                                historys.clear()
                            historys.addAll(mData)
                            historyAdapter?.notifyDataSetChanged()
                            tv_empty.visibility = if (historys.isNotEmpty()) View.GONE else View.VISIBLE

                        } else {
                            See.log("code -> $code")
                            toast(json.getString("api_message"))

                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        dialogConnectionProblem()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        dialogConnectionProblem()
                    }

                } else {
                    See.log("error")
                    dialogConnectionProblem()
                }
            }

            // Called when no HTTP response arrives at all, for example when the network is
            // unreachable.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                See.log("failure: " + t.localizedMessage)
                dialogConnectionProblem()
            }

        })
    }

    private fun setUpToolbar() {
        setSupportActionBar(toolbar)
        val lp: ActionBar.LayoutParams
        // A custom centred title view replaces the default action bar title, which is hidden
        // below.
        val mCustomView = layoutInflater.inflate(R.layout.toolbar_layout, null)
        lp = ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        mCustomView.findViewById<TextView>(R.id.tv_actionbar).apply {
            setText(R.string.title_CS)
            isAllCaps = true
            visibility = View.VISIBLE
        }

        supportActionBar!!.apply {
            setCustomView(mCustomView, lp)
            setHomeAsUpIndicator(R.drawable.ic_back_white)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowCustomEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * The up arrow behaves like the back button, and the item is still passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
