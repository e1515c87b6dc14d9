/*
 * Offers two choices on an expiry screen: close it, or log out on the server. Logout runs in two
 * steps that share the inherited pDialog. logoutConfirmation creates and shows a warning dialog,
 * and its confirm button calls logout. logout turns that same dialog into a progress spinner and
 * sends the request through Retrofit. The response handler then reshapes the dialog into a success
 * or an error state. Local data is cleared, the expired flag is reset and login opens only after a
 * successful response and an OK tap.
 */
package velsadex.spv.suc.ui.auth

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.content.Intent
import android.view.View
import android.widget.Button

import cn.pedant.SweetAlert.ProgressHelper
import cn.pedant.SweetAlert.SweetAlertDialog

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import velsadex.spv.suc.R
import velsadex.spv.suc.api.RestClient
import velsadex.spv.suc.db.DBS
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.ui.BaseActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExpiredActivity : BaseActivity(), View.OnClickListener {

    private var btnOk: Button? = null
    private var btnLogout: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_expired)
        btnOk   = findViewById<Button>(R.id.btn_ok)
        btnLogout = findViewById<Button>(R.id.btn_logout)
        btnOk!!.setOnClickListener(this)
        btnLogout!!.setOnClickListener(this)
    }

    /**
     * Back is ignored, so the screen can be left only through one of its two buttons.
     */
    override fun onBackPressed() {
    }

    override fun onClick(view: View) {
        when(view.id) {
            // Closes this screen without touching the session or the expired flag.
            R.id.btn_ok -> finish()
            R.id.btn_logout -> logoutConfirmation()
        }
    }

    /**
     * Must run after logoutConfirmation, because it changes the dialog that method created and
     * showed instead of creating its own.
     */
    private fun logout() {
        See.logApi("logout")
        pDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
        val progressHelper : ProgressHelper = pDialog.progressHelper
        progressHelper.barColor = ContextCompat.getColor(this, R.color.colorAccent)
        pDialog.showContentText(false)
        pDialog.showCancelButton(false)
        pDialog.titleText = getString(R.string.alert_logout)
        pDialog.setCancelable(false)
        val client = RestClient.getClient()
        // A missing user passes a null sid to the request.
        val call = client.logout(user?.sid)
        // The call runs asynchronously, and exactly one of onResponse or onFailure then updates
        // the dialog.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                See.log("status code = "+response.code())
                // isSuccessful covers HTTP 200–299. Any other code, for example 401, shows the
                // connection-problem dialog without reading the body.
                if (response.isSuccessful) {
                    try {
                        // string() can throw IOException. A malformed body, or one without
                        // api_status, throws JSONException. Both end in the same
                        // connection-problem dialog.
                        val jsonData: String = response.body()!!.string()
                        See.log("response: $jsonData")
                        val json = JSONObject(jsonData)
                        val status = json.getInt("api_status")//api_status:1
                        // Any api_status other than 1 shows api_message as an error. If
                        // api_message is missing, the JSONException branch runs instead.
                        if (status == 1) { // sukses
                            pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                            pDialog.titleText = getString(R.string.alert_title_success)
                            pDialog.showContentText(true)
                            pDialog.contentText = getString(R.string.alert_loggedout)
                            pDialog.confirmText = getString(R.string.btn_ok)
                            pDialog.showCancelButton(false)
                            // Cleanup waits for this tap, so local state changes only after the
                            // server accepted the logout.
                            pDialog.setConfirmClickListener { sweetAlertDialog ->
                                logoutDB()
                                DBS.with(this@ExpiredActivity).setExpired(false)
                                clearNotif()
                                sweetAlertDialog.dismissWithAnimation()
                                val intent = Intent(this@ExpiredActivity, LoginActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)
                                finish()
                            }
                        } else {
                            See.log("code -> "+status)
                            val msg = json.getString("api_message")
                            pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE)
                            pDialog.showCancelButton(false)
                            pDialog.showContentText(true)
                            pDialog.titleText = getString(R.string.alert_title_failed)
                            pDialog.contentText = msg
                            pDialog.confirmText = getString(R.string.btn_ok)
                            // On a server-side error the dialog just closes, and the local session
                            // and expired flag are left untouched.
                            pDialog.setConfirmClickListener { it.dismissWithAnimation() }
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

            // Network failures end here too and show the same dialog as bad responses.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                See.log("failure: ${t.localizedMessage}")
                dialogConnectionProblem()
            }

        })

    }

    private fun logoutConfirmation() {
        pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        pDialog.titleText = getString(R.string.alert_title_logout)
        pDialog.contentText = getString(R.string.alert_logout_confirm)
        pDialog.cancelText = getString(R.string.btn_cancel)
        pDialog.confirmText = getString(R.string.btn_logout)
        // Cancelable here, unlike during the request, so the user can back out before anything is
        // sent.
        pDialog.setCancelable(true)
        pDialog.setConfirmClickListener{logout()}
        pDialog.show()
    }

}
