/*
 * Handles the server's reply to the logout request sent by ProfileActivity.logout, reusing the
 * activity's pDialog, which is already showing as a progress dialog, to show the outcome. A
 * successful HTTP response is read as JSON. An api_status of 1 switches the dialog to success, and
 * once the user confirms or the dialog is dismissed it calls logoutDB, clears the expired flag and
 * opens LoginActivity. Any other status shows api_message as an error. HTTP error codes, transport
 * failures, unreadable bodies and malformed JSON all fall back to dialogConnectionProblem.
 */
package velsadex.spv.suc.ui.profile

import cn.pedant.SweetAlert.SweetAlertDialog

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import velsadex.spv.suc.R
import velsadex.spv.suc.db.DBS
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.ui.auth.LoginActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogoutCallback(private val activity: ProfileActivity)
    : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        See.log("status code = ${response.code()}")
        if (response.isSuccessful) {
            try {
                // The body stream can be read only once, so it is kept as a string for both
                // logging and parsing.
                val hasil = response.body()!!.string()
                See.log("response: $hasil")

                val json = JSONObject(hasil)
                // getInt throws JSONException when api_status is missing or not numeric, and that
                // exception lands in the catch below.
                val code = json.getInt("api_status")
                // Only exactly 1 counts as success. For example,
                // {"api_status":0,"api_message":"x"} takes the else branch and shows x.
                if (code == 1) {
                    activity.pDialog.apply {
                        this.changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                        this.titleText = activity.getString(R.string.alert_title_success)
                        this.showContentText(true)
                        this.contentText = activity.getString(R.string.alert_loggedout)
                        this.confirmText = activity.getString(R.string.btn_ok)
                        this.showCancelButton(false)
                        this.setConfirmClickListener {
                            activity.logoutDB()
                            DBS.with(activity).setExpired(false)
                            activity.gotoActivityFinsih(LoginActivity::class.java)
                            activity.finish()
                        }
                        // The same steps run on dismiss, so the local logout and navigation also
                        // happen when the dialog closes without the confirm button being pressed.
                        this.setOnDismissListener {
                            activity.logoutDB()
                            DBS.with(activity).setExpired(false)
                            activity.gotoActivityFinsih(LoginActivity::class.java)
                            activity.finish()
                        }
                    }
                } else {
                    See.log("code -> $code")
                    // A missing api_message throws JSONException. That is caught below, and the
                    // connection-problem dialog is shown instead.
                    val msg = json.getString("api_message")
                    activity.pDialog.apply {
                        this.changeAlertType(SweetAlertDialog.ERROR_TYPE)
                        this.showCancelButton(false)
                        this.showContentText(true)
                        this.titleText = activity.getString(R.string.alert_title_failed)
                        this.contentText = msg
                        this.confirmText = activity.getString(R.string.btn_ok)
                        // On an error status the user stays on the profile screen, and this button
                        // only closes the dialog.
                        this.setConfirmClickListener { it.dismissWithAnimation() }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                activity.dialogConnectionProblem()
            } catch (e: JSONException) {
                e.printStackTrace()
                activity.dialogConnectionProblem()
            }
        } else {
            See.log("error")
            activity.dialogConnectionProblem()
        }
    }

    /**
     * Retrofit calls this for transport errors such as no network or a timeout. HTTP error codes
     * reach onResponse instead.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        See.log("failure: ${t.localizedMessage}")
        activity.dialogConnectionProblem()
    }
}
