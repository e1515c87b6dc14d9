/*
 * Collects an email address, checks it locally, then asks the server through RestClient's forgot
 * call to start a password reset, showing progress and outcome in one SweetAlertDialog that is
 * switched between progress, success and error states. A tap on btn_send runs isValidForm, which
 * also fills strEmail, and only then requestForgot, which reads it. On a confirmed success the
 * activity hands the email back to its caller under Cons.KEY_EMAIL with result code
 * Cons.RES_FORGOT and finishes.
 */
package velsadex.spv.suc.ui.auth

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import cn.pedant.SweetAlert.SweetAlertDialog

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import velsadex.spv.suc.R
import velsadex.spv.suc.api.RestClient
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.helper.util.EmailValidator
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.ui.BaseActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotActivity : BaseActivity(), View.OnClickListener {

    private var toolbar: Toolbar? = null
    private var etEmail: TextInputEditText? = null
    private lateinit var btnSend: TextView
    /**
     * Set only by isValidForm; requestForgot and its callback read it, so they must run after a
     * passing validation or the lateinit access throws.
     */
    private lateinit var strEmail: String

    /**
     * Views are bound before setUpToolbar because setSupportActionBar needs the toolbar reference
     * found here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot)

        toolbar = findViewById(R.id.toolbar)
        etEmail = findViewById(R.id.et_email)
        btnSend = findViewById(R.id.btn_send)
        btnSend.setOnClickListener(this)

        setUpToolbar()
    }

    private fun setUpToolbar() {
        setSupportActionBar(toolbar)
        // Inflated with no parent, so the XML root's layout parameters are dropped; the explicit
        // ActionBar.LayoutParams below supply the width, height and centring instead.
        val viewToolbar = layoutInflater.inflate(R.layout.toolbar_layout, null)
        val params = ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER)
        supportActionBar!!.setCustomView(viewToolbar, params)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_white)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun requestForgot() {
        See.logApi("update forgot")
        // The same dialog instance, kept in the inherited pDialog, is later turned into the
        // success or error alert by changeAlertType rather than replaced.
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.barColor = ContextCompat.getColor(this, R.color.colorAccent)
        pDialog.titleText = getString(R.string.alert_requesting)
        // Not cancelable, so the user cannot dismiss it while the request is in flight.
        pDialog.setCancelable(false)
        pDialog.show()

        RestClient.getClient().forgot(strEmail).enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                See.log("status code = " + response.code())
                if (response.isSuccessful) {
                    try {
                        val stringBody = response.body()!!.string()
                        See.log("response: " + stringBody)

                        // The body must be a JSON object with an integer api_status and a string
                        // api_message, both read before the status check; a missing key or a
                        // non-JSON body throws JSONException and ends in dialogConnectionProblem
                        // even on HTTP success.
                        val parentObj = JSONObject(stringBody)
                        val apiStatus = parentObj.getInt("api_status")
                        val apiMessage = parentObj.getString("api_message")
                        // Only an api_status of 1 counts as success; for example status 0 with
                        // HTTP 200 still shows the failed alert with the server's message.
                        if (apiStatus == 1) {
                            pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                            pDialog.titleText = getString(R.string.alert_title_success)
                            pDialog.contentText = apiMessage
                            pDialog.setConfirmText(getString(R.string.btn_ok))
                            pDialog.setConfirmClickListener({ sDialog ->
                                sDialog.dismissWithAnimation()
                                // The activity's own launching intent is reused as the result
                                // data, carrying the address so the caller can prefill its email
                                // field.
                                intent.putExtra(Cons.KEY_EMAIL, strEmail)
                                setResult(Cons.RES_FORGOT, intent)
                                finish()
                            })
                        } else {
                            See.log("code -> $apiStatus")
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

            // Reached when no HTTP response was obtained, such as on a network error.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                See.log("failure: " + t.localizedMessage)
                dialogConnectionProblem()
            }
        })
    }

    /**
     * The toolbar up arrow is treated like the back key, so this screen closes without the
     * Cons.RES_FORGOT result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows a toast and returns false for the first failing check: an empty field gives
     * toast_complete_form, and a non-empty address that EmailValidator rejects gives
     * toast_email_invalid.
     */
    private fun isValidForm(): Boolean {
        strEmail = getText(etEmail!!)
        return when {
            strEmail.isEmpty() -> {
                toast(R.string.toast_complete_form)
                false
            }
            !EmailValidator.isValid(strEmail) -> {
                toast(R.string.toast_email_invalid)
                false
            }
            else -> true
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_send -> {
                if (isValidForm()) {
                    requestForgot()
                }
            }
        }
    }
}
