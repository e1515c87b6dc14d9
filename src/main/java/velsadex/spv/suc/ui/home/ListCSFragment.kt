/*
 * Shows a paged list of CS rows from a REST call, filtered by the query held in MainActivity.q.
 * setCS clears the list and asks for the first page. listCS reads the stored User's sid from
 * Realm, enqueues the request, and then either replaces the shared cses list (offset 0) or appends
 * to it before notifying the adapter. The endless scroll listener asks for later pages.
 * Swipe-to-refresh and the "com.cleaningservice.spv.search" broadcast reload from offset 0, and
 * the receiver is registered only between onResume and onPause.
 */
package velsadex.spv.suc.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import io.realm.Realm
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import velsadex.spv.suc.R
import velsadex.spv.suc.adapter.CSAdapter
import velsadex.spv.suc.api.RestClient
import velsadex.spv.suc.helper.list.EndlessRecyclerViewScrollListener
import velsadex.spv.suc.helper.list.ItemClickSupport
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.model.CS
import velsadex.spv.suc.model.session.User
import velsadex.spv.suc.ui.detail.CSDetailActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListCSFragment : Fragment() {

    /**
     * Gives access to q, see, toast and dialogConnectionProblem; it is lateinit, so any use before
     * onAttach throws.
     */
    private lateinit var mainActivity: MainActivity

    private val intLimit = 10
    private var intOffset: Int = 0
    private var csAdapter: CSAdapter? = null

    /**
     * This one instance is handed to CSAdapter and mutated in place, so every change must be
     * followed by a notify call; item clicks index into it too.
     */
    private val cses: ArrayList<CS> = arrayListOf()

    private var intentFilterSearch: IntentFilter? = null
    /**
     * Null until the first onResume, which creates a new receiver each time.
     */
    private var searchReceiver: SearchReceiver? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The system recreates a fragment with the empty constructor, which skips newInstance.
        mainActivity = context as MainActivity
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same manager is passed to both the RecyclerView and the scroll listener.
        val linearLayoutManager = LinearLayoutManager(mainActivity)

        this.view!!.findViewById<SwipeRefreshLayout>(R.id.srlList).setOnRefreshListener {

            this.view!!.findViewById<SwipeRefreshLayout>(R.id.srlList).isRefreshing = true
            // A refresh with an empty query makes no request and turns the spinner straight back
            // off, so the shown rows stay as they are.
            if (mainActivity.q.isNotEmpty()) listCS(intLimit, 0, mainActivity.q) else this.view!!.findViewById<SwipeRefreshLayout>(R.id.srlList).isRefreshing = false
        }
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.srlList).setColorSchemeResources(
                R.color.colorPrimaryDark,
                R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorPrimary
        )

        csAdapter = CSAdapter(mainActivity, cses)
        this.view!!.findViewById<RecyclerView>(R.id.rvList).adapter = csAdapter
        this.view!!.findViewById<RecyclerView>(R.id.rvList).layoutManager = linearLayoutManager
        this.view!!.findViewById<RecyclerView>(R.id.rvList).setHasFixedSize(true)
        this.view!!.findViewById<RecyclerView>(R.id.rvList).addOnScrollListener(object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                See.log("$page --- $totalItemsCount")
                // The offset is the page number times the page size: page 2 with intLimit 10 asks
                // for offset 20.
                listCS(intLimit, page * intLimit, mainActivity.q)
            }
        })
        ItemClickSupport.addTo(this.view!!.findViewById<RecyclerView>(R.id.rvList)).setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                val intent = Intent(mainActivity, CSDetailActivity::class.java)
                // The position indexes cses, the same list the adapter draws from.
                intent.putExtra(Cons.KEY_DATA, cses[position])
                startActivity(intent)
            }
        })

        setCS()
    }

    /**
     * Resets the list to empty, shows the empty text, then starts loading the first page.
     */
    private fun setCS() {

        cses.clear()
        csAdapter?.notifyDataSetChanged()
        view!!.findViewById<TextView>(R.id.tv_empty).visibility = if (cses.isEmpty()) View.VISIBLE else View.GONE

        listCS(intLimit, 0, mainActivity.q)
        // enqueue returns before any reply arrives, so cses is still empty here and the spinner is
        // switched on until onResponse clears it.
        view!!.findViewById<SwipeRefreshLayout>(R.id.srlList).isRefreshing = cses.isEmpty()
    }

    private fun listCS(limit: Int, offset: Int, q: String) {
        mainActivity.see("api", "list activity")

        // use closes the Realm after the block; copyFromRealm gives an unmanaged copy whose sid
        // can still be read afterwards. With no matching User, a null sid is sent.
        val user = Realm.getDefaultInstance().use {
            it.where(User::class.java).equalTo("idUser", Cons.USER).findFirst()?.let { u -> it.copyFromRealm(u) }
        }

        RestClient.getClient().karyawan(user?.sid, limit, offset, q).enqueue(object : Callback<ResponseBody> {

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {

                See.log("status code = " + response.code())
                // The spinner is stopped before parsing so it also stops when parsing throws or
                // the status is not 1. The view is gone when the user has left the screen.
                view?.findViewById<SwipeRefreshLayout>(R.id.srlList)?.isRefreshing = false

                if (response.isSuccessful) {

                    try {

                        val respon = response.body()!!.string()
                        See.log("response: $respon")
                        val obj = JSONObject(respon)
                        val intCode = obj.getInt("api_status")
                        // An error reply may have no "data"; optJSONArray then gives null, which
                        // only a status of 1 would read.
                        val array = obj.optJSONArray("data")

                        if (intCode == 1) {
                            val rowArray = Gson().fromJson(array.toString(), Array<CS>::class.java)
                            val rows = rowArray.toList()
                            // Only a first-page load replaces the rows; for example, 10 rows plus
                            // a load at offset 10 returning 10 more gives 20.
                            if (offset == 0) {
                                cses.clear()
                            }
                            cses.addAll(rows)

                            csAdapter?.notifyDataSetChanged()

                            view?.findViewById<TextView>(R.id.tv_empty)?.visibility = if (cses.isEmpty()) View.VISIBLE else View.GONE

                            // Shows the running count of loaded rows, not the server's total; it
                            // is blank when nothing was loaded.
                            view?.findViewById<TextView>(R.id.tvKeterangan)?.text = if (cses.isNotEmpty()) getString(R.string.search_cs_result, cses.size.toString()) else ""
                        } else {
                            See.log("code -> $intCode")
                            // If api_message is missing, getString throws a JSONException, which
                            // the catch below turns into the connection dialog.
                            mainActivity.toast(obj.getString("api_message"))
                        }

                    } catch (e1: IOException) {
                        e1.printStackTrace()
                        mainActivity.dialogConnectionProblem()
                    } catch (e2: JSONException) {
                        e2.printStackTrace()
                        mainActivity.dialogConnectionProblem()
                    }

                } else {
                    // A non-2xx status gets the same dialog as a network failure.
                    See.log("error")
                    mainActivity.dialogConnectionProblem()
                }

            }

            // Called when no HTTP response was obtained.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                See.log("failure: " + t.localizedMessage)
                mainActivity.dialogConnectionProblem()
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        try {
            // Undoes the registration from onResume. The catch covers a receiver that was never
            // registered, which makes unregisterReceiver throw IllegalArgumentException.
            mainActivity.unregisterReceiver(searchReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        intentFilterSearch = IntentFilter("com.cleaningservice.spv.search")
        searchReceiver = SearchReceiver()
        // Registered on the activity, so the broadcast reaches this fragment only while it is
        // resumed.
        mainActivity.registerReceiver(searchReceiver, intentFilterSearch)
    }

    /**
     * Reloads the first page with whatever query the activity holds when the broadcast arrives.
     */
    inner class SearchReceiver: BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.srlList).isRefreshing = true
            listCS(intLimit, 0, mainActivity.q)
        }
    }

    companion object {

        /**
         * No arguments bundle is set, so only the activity reference is supplied here.
         */
        @JvmStatic
        fun newInstance(mainActivity: MainActivity): ListCSFragment {
            val fragment = ListCSFragment()
                .apply {
                    // onAttach sets mainActivity again, also for a fragment the system recreates.
                    this.mainActivity = mainActivity
                }

            return fragment
        }
    }
}
