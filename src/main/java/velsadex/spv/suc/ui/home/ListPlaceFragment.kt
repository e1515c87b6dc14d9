/*
 * Shows a paged list of places found on a server for the search text held in MainActivity.q, and
 * opens a detail screen for a tapped place. onViewCreated connects pull-to-refresh, endless
 * scrolling and item taps to listPlace. listPlace reads the session from Realm, calls the REST
 * client and merges the parsed reply into the places list that backs the adapter. An offset of
 * zero replaces the list and any other offset appends to it. A broadcast receiver, registered in
 * onResume and removed in onPause, reloads the first page when a search is broadcast.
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
import java.util.ArrayList
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import velsadex.spv.suc.R
import velsadex.spv.suc.adapter.PlaceAdapter
import velsadex.spv.suc.api.RestClient
import velsadex.spv.suc.helper.list.EndlessRecyclerViewScrollListener
import velsadex.spv.suc.helper.list.ItemClickSupport
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.model.Place
import velsadex.spv.suc.model.session.User
import velsadex.spv.suc.ui.detail.PlaceDetailActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListPlaceFragment : Fragment() {

    private lateinit var mainActivity: MainActivity
    private lateinit var intentFilterSearch: IntentFilter
    private lateinit var searchReceiver: SearchReceiver

    private var placeAdapter: PlaceAdapter? = null
    /**
     * This one list is shared with PlaceAdapter and is only changed in place, so the adapter sees
     * the new rows after notifyDataSetChanged; assigning a new list would not reach the adapter.
     */
    private val places: ArrayList<Place> = ArrayList()

    /**
     * Page size for every request, and the factor that turns a scroll page number into an offset.
     */
    private val intLimit = 10
    private var intOffset = 0

    companion object {
        @JvmStatic
        fun newInstance(mainActivity: MainActivity) = ListPlaceFragment().apply {
            // onAttach sets mainActivity again, also for a fragment the system recreates.
            this.mainActivity = mainActivity
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The system recreates a fragment with the empty constructor, which skips newInstance.
        mainActivity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val linearLayoutManager = LinearLayoutManager(mainActivity)

        view.findViewById<SwipeRefreshLayout>(R.id.srlList).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                view.findViewById<SwipeRefreshLayout>(R.id.srlList).isRefreshing = true
                // A refresh only queries the server when there is search text; with empty text the
                // spinner is turned off at once and the list stays as it is.
                if (mainActivity.q.isNotEmpty() && mainActivity.q != "") {
                    // Offset 0 makes onResponse clear the list before adding, so a refresh
                    // replaces rather than appends.
                    listPlace(intLimit, 0, mainActivity.q)
                } else {
                    view.findViewById<SwipeRefreshLayout>(R.id.srlList).isRefreshing = false
                }
            }
        })
        view.findViewById<SwipeRefreshLayout>(R.id.srlList).setColorSchemeResources(
            R.color.colorPrimaryDark,
            R.color.colorPrimary,
            R.color.colorPrimaryDark,
            R.color.colorPrimary
        )

        placeAdapter = PlaceAdapter(mainActivity, places)
        view.findViewById<RecyclerView>(R.id.rvList).adapter = placeAdapter
        view.findViewById<RecyclerView>(R.id.rvList).layoutManager = linearLayoutManager
        view.findViewById<RecyclerView>(R.id.rvList).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.rvList).addOnScrollListener(object :
            EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                See.log("$page --- $totalItemsCount")
                // The offset is the page number times the page size, so page 2 with a limit of 10
                // asks for rows from offset 20.
                listPlace(intLimit, (page * intLimit), mainActivity.q)
            }
        })

        ItemClickSupport.addTo(view.findViewById<RecyclerView>(R.id.rvList)).setOnItemClickListener(
            object : ItemClickSupport.OnItemClickListener {
                override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                    val detailIntent = Intent(mainActivity, PlaceDetailActivity::class.java)
                    // Tap positions index the same list the adapter draws, and putExtra needs
                    // Place to be Serializable or Parcelable.
                    detailIntent.putExtra(Cons.KEY_DATA, places[position])
                    startActivity(detailIntent)
                }
            })

        setPlace()
    }

    /**
     * Starts a fresh search: the list is emptied and the empty label shown before the first page
     * is requested.
     */
    private fun setPlace() {
        places.clear()
        placeAdapter?.notifyDataSetChanged()
        view?.findViewById<TextView>(R.id.tv_empty)?.visibility =
            if (places.isEmpty()) View.VISIBLE else View.GONE

        listPlace(intLimit, 0, mainActivity.q)

        // enqueue returns before the reply arrives, so places is still empty here and the spinner
        // turns on; onResponse turns it off.
        view?.findViewById<SwipeRefreshLayout>(R.id.srlList)?.isRefreshing = places.isEmpty()
    }

    private fun listPlace(
        limit: Int,
        offset: Int,
        q: String
    ) {
        mainActivity.see("api", "list activity")

        // Looks up the user whose idUser equals Cons.USER and copies it out of Realm, so it stays
        // readable after use closes the instance; with no such user the request is sent with a
        // null sid.
        val user = Realm.getDefaultInstance().use { realm: Realm -> realm.where(User::class.java).equalTo("idUser", Cons.USER).findFirst()?.let { realm.copyFromRealm(it) } }
        val call = RestClient.getClient().place(user?.sid, limit, offset, q)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                See.log("status code = ${response.code()}")

                // The spinner stops on any HTTP reply, before the body is parsed.
                view?.findViewById<SwipeRefreshLayout>(R.id.srlList)?.isRefreshing = false

                if (response.isSuccessful) {
                    try {
                        // Reading the body can throw IOException, which is caught below and shows
                        // the connection dialog.
                        val responseData = response.body()!!.string()
                        See.log("response: $responseData")
                        val jsonRESULTS = JSONObject(responseData)
                        val status = jsonRESULTS.getInt("api_status")
                        // An error reply may have no data array; optJSONArray then gives null,
                        // which only a status of 1 would read.
                        val data = jsonRESULTS.optJSONArray("data")
                        if (status == 1) {
                            val listPlace =
                                Gson().fromJson(data.toString(), Array<Place>::class.java)
                                    .toList()
                            // The first page replaces the old results; later pages append, which
                            // keeps row positions in step with offsets.
                            if (offset == 0) places.clear()
                            places.addAll(listPlace)

                            placeAdapter?.notifyDataSetChanged()

                            // The empty label and the result caption follow whether the merged
                            // list has any rows, not only the page just received.
                            view?.findViewById<TextView>(R.id.tv_empty)?.visibility =
                                if (!places.isEmpty()) View.GONE else View.VISIBLE
                            view?.findViewById<TextView>(R.id.tvKeterangan)?.text =
                                if (!places.isEmpty()) getString(R.string.search_result) else ""
                        } else {
                            See.log("code -> $status")
                            // If api_message is missing, getString throws JSONException, which
                            // leads to the connection dialog instead of a toast.
                            mainActivity.toast(jsonRESULTS.getString("api_message"))
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        mainActivity.dialogConnectionProblem()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        mainActivity.dialogConnectionProblem()
                    }
                } else {
                    See.log("error")
                    mainActivity.dialogConnectionProblem()
                }
            }

            // A request that never got an HTTP reply shows the same dialog as a parse error or a
            // non-2xx status.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                See.log("failure: ${t.localizedMessage}")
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
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so that case is logged and the pause goes on.
        try {
            mainActivity.unregisterReceiver(searchReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // A new receiver is registered on each resume and removed in onPause, so searches are only
        // heard while the fragment is resumed.
        intentFilterSearch = IntentFilter("com.cleaningservice.spv.search")
        searchReceiver = SearchReceiver()
        mainActivity.registerReceiver(searchReceiver, intentFilterSearch)
    }

    // broadcast for search
    inner class SearchReceiver : BroadcastReceiver() {
        /**
         * A search broadcast reloads from offset 0 with the current MainActivity.q, replacing the
         * list shown.
         */
        override fun onReceive(context: Context, intent: Intent) {
            view?.findViewById<SwipeRefreshLayout>(R.id.srlList)?.isRefreshing = true
            listPlace(intLimit, 0, mainActivity.q)
        }
    }
}
