/*
 * Signs a user in through a two-step chain: login sends the entered username, password and the
 * stored FCM id, and on success getDetailUser fetches that user's details by sid before anything
 * is persisted. One SweetAlertDialog, held in the inherited pDialog, shows progress across both
 * requests and becomes an error alert when the server reports a failure. Only when both calls
 * return api_status 1 are the User and UserDetail written to Realm, the username saved as lastId,
 * and MainActivity opened. The forgot-password screen is started for a result so a confirmed reset
 * email can be copied back into the email field.
 */
package velsadex.spv.suc.ui.auth

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import io.realm.Realm

import java.io.IOException

import kotlin.io.use

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import velsadex.spv.suc.R
import velsadex.spv.suc.api.RestClient
import velsadex.spv.suc.db.DBS
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.model.session.User
import velsadex.spv.suc.model.session.UserDetail
import velsadex.spv.suc.ui.BaseActivity
import velsadex.spv.suc.ui.home.MainActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Both are filled by isValidForm and read by login and its callback, so login must only run
     * after validation passes.
     */
    private lateinit var strUsername: String
    private lateinit var strPassword: String
    private var strImei: String? = null

    /**
     * The email field is prefilled from DBS lastId, which getDetailUser updates after each
     * completed sign-in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findViewById<TextView>(R.id.btn_forgot).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_login).setOnClickListener(this)
        val et_email = findViewById<TextInputEditText>(R.id.et_email)

        /** set last id */
        et_email.setText(DBS.with(this).lastId)
    }

    /**
     * Rejects the form when the inherited isEmpty check fails for the two values; there is no
     * format check, so any non-empty username is sent as typed.
     */
    private fun isValidForm(): Boolean {
        strUsername = getText(findViewById<TextInputEditText>(R.id.et_email))
        strPassword = getText(findViewById<TextInputEditText>(R.id.et_password))

        if (isEmpty(strUsername, strPassword)) {
            toast(R.string.toast_complete_form)
            return false
        }
        return true
    }

    /**
     * btn_forgot opens ForgotActivity with request code Cons.REQ_FORGOT, whose result
     * onActivityResult handles; btn_login calls login only after isValidForm succeeds.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_forgot -> gotoActivityForResult(ForgotActivity::class.java, Cons.REQ_FORGOT)
            R.id.btn_login -> if (isValidForm()) {
                login()
            }
        }
    }

    private fun login() {
        See.logApi("login", strUsername)
        // The progress dialog is not dismissed on login's success path; it stays up until
        // getDetailUser succeeds or an error branch changes it.
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.barColor = ContextCompat.getColor(this, R.color.colorAccent)
        pDialog.titleText = getString(R.string.alert_login)
        pDialog.setCancelable(false)
        pDialog.show()

        // These lines only log; the request below sends the fcmId stored through DBS, not the
        // Firebase value logged here.
        See.log("key : ", "" + DBS.with(this).fcmId)
        See.log("key : ", "" + FirebaseInstanceId.getInstance().instanceId)

        RestClient.getClient().login(strUsername, strPassword,  DBS.with(this).fcmId)
                .enqueue(object : Callback<ResponseBody> {

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        See.log("status code = " + response.code())
                        if (response.isSuccessful) {
                            var stringBody: String?
                            try {
                                stringBody = response.body()!!.string()
                                See.log("response: " + stringBody)

                                // HTTP success alone is not enough: the body must parse as JSON
                                // with an integer api_status, otherwise JSONException leads to
                                // dialogConnectionProblem.
                                val parentObj = JSONObject(stringBody)
                                val apiStatus = parentObj.getInt("api_status")
                                if (apiStatus == 1) {
                                    // Gson maps the whole body onto User; username and password
                                    // are then overwritten with the typed values so the stored
                                    // record holds what the user entered.
                                    val user = Gson().fromJson(stringBody, User::class.java)
                                    user.password = strPassword
                                    user.username = strUsername
                                    // Control passes to the second request with the dialog still
                                    // showing; nothing has been saved yet.
                                    getDetailUser(user)
                                } else {
                                    See.log("code -> $apiStatus")
                                    val apiMessage = parentObj.getString("api_message")

                                    pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE)
                                    pDialog.titleText = getString(R.string.alert_title_failed)
                                    pDialog.contentText = apiMessage
                                    pDialog.setConfirmText(getString(R.string.btn_ok))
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

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        See.log("failure: " + t.localizedMessage)
                        dialogConnectionProblem()
                    }
                })
    }

    /**
     * Second step of sign-in, called only from login's success branch with a User whose sid came
     * from the login response.
     */
    private fun getDetailUser(user: User) {
        See.logApi("detail user", user.sid.toString())

        RestClient.getClient().detailUser(user.sid)
                .enqueue(object : Callback<ResponseBody> {

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        See.log("status code = " + response.code())
                        if (response.isSuccessful) {
                            var stringBody: String?
                            try {
                                stringBody = response.body()!!.string()
                                See.log("response: " + stringBody)

                                val parentObj = JSONObject(stringBody)
                                val apiStatus = parentObj.getInt("api_status")
                                if (apiStatus == 1) {
                                    // Dismissed here because this path finishes the activity.
                                    pDialog.dismissWithAnimation()

                                    // convert to model
                                    val userDetail = Gson().fromJson(stringBody, UserDetail::class.java)

                                    // Stores the username typed at login, which onCreate uses to
                                    // prefill the email field next time.
                                    DBS.with(this@LoginActivity).saveLastId(user.username)

                                    // store to db
                                    Realm.getDefaultInstance().use { realm ->
                                        realm.beginTransaction()
                                        // Each object is written in its own transaction on a Realm
                                        // instance that use closes afterwards; copyToRealmOrUpdate
                                        // replaces an existing row with the same primary key
                                        // instead of adding a duplicate.
                                        realm.copyToRealmOrUpdate(user)
                                        realm.commitTransaction()
                                    }

                                    // store to db
                                    Realm.getDefaultInstance().use { realm ->
                                        realm.beginTransaction()
                                        realm.copyToRealmOrUpdate(userDetail)
                                        realm.commitTransaction()
                                    }

                                    // finish removes the login screen from the back stack, so
                                    // going back from MainActivity does not return here.
                                    gotoActivity(MainActivity::class.java)
                                    finish()
                                } else {
                                    // A server-reported failure also needs api_message; if it is
                                    // missing, the JSONException turns this into
                                    // dialogConnectionProblem instead.
                                    See.log("code -> $apiStatus")
                                    val apiMessage = parentObj.getString("api_message")
                                    pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE)
                                    pDialog.titleText = getString(R.string.alert_title_failed)
                                    pDialog.contentText = apiMessage
                                    pDialog.setConfirmText(getString(R.string.btn_ok))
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

                    // Reached when no HTTP response was obtained, leaving the progress dialog to
                    // dialogConnectionProblem.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        See.log("failure: " + t.localizedMessage)
                        dialogConnectionProblem()
                    }
                })
    }

    /**
     * Only the pair REQ_FORGOT with RES_FORGOT is handled; other request codes or a cancelled
     * ForgotActivity leave the field unchanged.
     */
    @SuppressLint("WrongConstant")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == Cons.REQ_FORGOT && resultCode == Cons.RES_FORGOT -> {
                // data may be null, and a missing extra also gives null, which setText shows as an
                // empty field.
                val strEmail = data?.getStringExtra(Cons.KEY_EMAIL)
                try {
                    findViewById<TextInputEditText>(R.id.et_email).setText(strEmail)
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
