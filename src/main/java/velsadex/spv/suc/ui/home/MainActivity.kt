/*
 * Home screen that first sends the user to the expired screen or the login screen when needed,
 * then shows a two-page tabbed pager, a search box and the user's name in the toolbar. A submitted
 * search is stored in q and announced with a broadcast. Between onResume and onPause, three
 * receivers react to profile updates, an expired state and an expired session, and onResume also
 * asks the server whether the session has expired. The isExpiredNotice flag is shared by that
 * server check, the session dialog and the session receiver, so a check or a dialog is not
 * repeated while one is already pending or shown.
 */
package velsadex.spv.suc.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import java.io.IOException
import kotlinx.android.synthetic.main.activity_main.*
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import velsadex.spv.suc.R
import velsadex.spv.suc.adapter.PagerAdapter
import velsadex.spv.suc.api.RestClient
import velsadex.spv.suc.db.DBS
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.ui.BaseActivity
import velsadex.spv.suc.ui.auth.ExpiredActivity
import velsadex.spv.suc.ui.auth.LoginActivity
import velsadex.spv.suc.ui.profile.ProfileActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseActivity() {

    /**
     * Last submitted search text. It is set only by the search IME action and reset to "" when the
     * box becomes blank.
     */
    var q = ""

    private var profilUpdateReceiver: ProfilUpdateReceiver? = null
    private var intentFilterProfil: IntentFilter? = null

    private var expiredState : ExpiredStateReceiver? = null
    private var intentFilterExpired: IntentFilter? = null

    private var expiredSessionReceiver : ExpiredSessionReceiver? = null
    private var intentSessoionExpired: IntentFilter? = null

    /**
     * True while a server check has answered or the session dialog is up. While it is true,
     * onResume skips checkExpired and ExpiredSessionReceiver shows no dialog.
     */
    private var isExpiredNotice = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The expired check runs before the login check. Each branch finishes and returns, so no
        // toolbar or pager setup runs for a user who is sent away.
        if (DBS.with(this).isExpired){
            gotoActivity(ExpiredActivity::class.java)
            finish()
            return
        }

        if (!isLogin) {
            gotoActivity(LoginActivity::class.java)
            finish()
            return
        }

        var position = 0

        // With no extras the call throws, which is caught here, so position stays 0. A position of
        // 1 opens the Place tab, because setViewpager adds CS first.
        try {
            position = intent.extras.getInt("position", 0)
        } catch (e: NullPointerException) {
            // no extras: start on the first page
        }


        setUpToolbar()
        initUI(position)
    }

    private fun initUI(position: Int) {

        // The pager has only two pages, so a limit of 2 keeps both fragments alive while the user
        // swipes.
        vpMain.offscreenPageLimit = 2
        setViewpager()

        // This is set after setViewpager so that the index refers to a page that exists.
        vpMain.currentItem = position

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // The trim predicate drops spaces and control characters. Blank text shows the
                // search icon, and any other text shows the clear icon, which matches what
                // btn_search does on click.
                if (s.toString().trim { it <= ' ' }.isEmpty()) {
                    btn_search.setImageResource(R.drawable.ic_search_grey)
                } else {
                    btn_search.setImageResource(R.drawable.ic_clear_grey)
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Clearing the box resets q but sends no broadcast.
                if (s.toString().trim { it <= ' ' }.isEmpty()){
                    q = ""
                }
            }
        })

        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed. Blank input sends nothing. For "  abc " the
                // trimmed check passes, but q is then stored untrimmed as "  abc ".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(currentFocus)
                    q = etSearch.text.toString().trim { it <= ' ' }
                    if (q.isNotEmpty()) {
                        q = etSearch.text.toString()
                        sendBroadcast(Intent("com.cleaningservice.spv.search"))
                    }

                    return true
                }
                return false
            }
        })

        btn_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The button only clears the box, and a click on blank text does nothing.
                // setText("") fires the watcher above, which resets q and the icon.
                if (etSearch.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    etSearch.setText("")
                    hideKeyboard(currentFocus)
                }

            }
        })

        refreshNameUser()
    }

    /**
     * Called from initUI and from ProfilUpdateReceiver, so the title follows profile changes while
     * the screen is in the foreground.
     */
    private fun refreshNameUser() {
        try {
            // user may give null, which leaves the title empty. Exceptions are only logged.
            tv_title.text = user?.name
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        tv_title.text = user?.name
        tv_title.visibility = View.VISIBLE

        v_edit_profile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                gotoActivity(ProfileActivity::class.java)
            }
        })

    }

    private fun setViewpager() {
        val adapter = PagerAdapter(supportFragmentManager)
        // Tab order sets the meaning of the "position" extra: CS is 0 and Place is 1.
        adapter.addFrag(ListCSFragment.newInstance(this@MainActivity), "CS")
        adapter.addFrag(ListPlaceFragment.newInstance(this@MainActivity), "Place")
        vpMain.adapter = adapter
        tabMain.setupWithViewPager(vpMain)
    }

    private fun checkExpired() {
        See.logApi("check session")
        // The request is sent with user?.sid, and its callback runs later on the main thread.
        RestClient.getClient().checkexpired(user?.sid)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        See.log("status code = " + response.code())
                        // Any HTTP response first marks a notice as pending. The branches below
                        // clear the flag only for an error code or a non-expired failure message,
                        // so later resumes can retry.
                        isExpiredNotice = true
                        if (response.isSuccessful) {

                            try {
                                val res = response.body()!!.string()
                                See.log("response: $res")
                                val jso = JSONObject(res)
                                val apiStatus = jso.getInt("api_status")
                                val apiMessage = jso.getString("api_message")
                                // A status of 1 stores the not-expired state.
                                if (apiStatus == 1) {
                                    DBS.with(this@MainActivity).setExpired(false)
                                    if (DBS.with(this@MainActivity).isExpired){
                                        gotoActivity(ExpiredActivity::class.java)
                                        finish()
                                        return
                                    }
                                } else {
                                    // Only a message equal to Cons.STATE_EXPIRED, ignoring case,
                                    // stores the expired state and leaves for ExpiredActivity.
                                    if (apiMessage.equals(Cons.STATE_EXPIRED, ignoreCase = true)) {

                                        DBS.with(this@MainActivity).setExpired(true)
                                        if (DBS.with(this@MainActivity).isExpired){
                                            gotoActivity(ExpiredActivity::class.java)
                                            finish()
                                            return
                                        }
                                    } else {
                                        isExpiredNotice = false
                                    }
                                    See.log("code -> " + apiStatus)
                                }

                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                        } else {
                            isExpiredNotice = false
                            See.log("error")
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        isExpiredNotice = false
                        See.log("failure: " + t.localizedMessage)
                    }

                })
    }

    /**
     * The dialog cannot be cancelled, so only the confirm button closes it. Confirming logs out,
     * clears notifications and starts LoginActivity with flags that clear the task, so back does
     * not return here.
     */
    fun showExpiredSession(){
        try {
            // The flag is set before the dialog is shown, so further session broadcasts do not
            // stack more dialogs.
            isExpiredNotice = true
            val warningBox = SweetAlertDialog(this@MainActivity, SweetAlertDialog.WARNING_TYPE)
            warningBox.setTitleText(getString(R.string.alert_title_info))
            warningBox.setContentText(getString(R.string.notif_session_ex))
            warningBox.setConfirmText(getString(R.string.btn_ok))


            warningBox.setCancelable(false)

            warningBox.setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                override fun onClick(sweetAlertDialog: SweetAlertDialog?) {

                    isExpiredNotice = false
                    sweetAlertDialog?.dismissWithAnimation()
                    logoutDB()
                    clearNotif()
                    val i = Intent(this@MainActivity, LoginActivity::class.java)

                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(i)
                    // kill current activity
                    finish()
                }

            })

            warningBox.show()
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        // New receivers are registered on every resume and unregistered in onPause, so broadcasts
        // are handled only while this screen is in the foreground.
        intentFilterProfil = IntentFilter("velsadex.cleaningservice.spv.PROFILE_UPDATE")
        profilUpdateReceiver = ProfilUpdateReceiver()
        registerReceiver(profilUpdateReceiver, intentFilterProfil)

        intentFilterExpired = IntentFilter("velsadex.cleaningservice.leader.EXPIRED_STATE")
        expiredState = ExpiredStateReceiver()
        registerReceiver(expiredState, intentFilterExpired)

        intentSessoionExpired = IntentFilter("velsadex.cleaningservice.leader.SESSION_EXPIRED")
        expiredSessionReceiver = ExpiredSessionReceiver()
        registerReceiver(expiredSessionReceiver, intentSessoionExpired)

        // The server is not asked again while a notice is pending or the dialog is showing.
        if (!isExpiredNotice){
            checkExpired()
        }

    }

    override fun onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The first such throw skips the remaining calls in this block.
        try {
            unregisterReceiver(profilUpdateReceiver)
            unregisterReceiver(expiredState)
            unregisterReceiver(expiredSessionReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        super.onPause()
    }

    inner class ProfilUpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshNameUser()
        }
    }

    inner class ExpiredStateReceiver : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            See.log("is expired", DBS.with(this@MainActivity).isExpired.toString())
            // Acts on the stored expired state, not on anything carried in the broadcast intent.
            if (DBS.with(this@MainActivity).isExpired){
                gotoActivity(ExpiredActivity::class.java)
                finish()
            }
        }
    }

    inner class ExpiredSessionReceiver : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            See.log("is expired session")
            // The broadcast is ignored while a check result or a dialog is already pending.
            if (!isExpiredNotice){
                showExpiredSession()
            }
        }
    }

}
