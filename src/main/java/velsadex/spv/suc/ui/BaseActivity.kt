/*
 * Gives every screen a shared base with session checks against Realm, app-visibility and
 * location-provider checks, navigation helpers, toasts, text trimming and an error dialog. The
 * session is the User row with idUser 1: isLogin counts it, user returns a detached copy, and
 * logoutDB deletes it along with UserDetail. attachBaseContext wraps the context for Calligraphy
 * fonts and installs MultiDex before subclass code runs. pDialog is lateinit: a subclass assigns
 * it, or dialogConnectionProblem opens one.
 */
package velsadex.spv.suc.ui

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.design.widget.TextInputEditText
import android.support.multidex.MultiDex
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Toast

import cn.pedant.SweetAlert.SweetAlertDialog

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

import io.realm.Realm

import velsadex.spv.suc.R
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.helper.util.ConvertDate
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.model.session.User
import velsadex.spv.suc.model.session.UserDetail

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

open class BaseActivity: AppCompatActivity() {

    /**
     * Each read opens and closes its own default Realm; true only when a User with idUser 1
     * exists.
     */
    val isLogin: Boolean
        get() {
            val realm = Realm.getDefaultInstance()
            realm.use { realm ->
                return realm.where(User::class.java).equalTo("idUser", Cons.USER).count() > 0
            }
        }

    /**
     * isLogin is checked first so null comes back without a copy when no session exists.
     * copyFromRealm detaches the row, so it stays readable after use closes the instance.
     */
    val user: User?
        get() {
            if (!isLogin) {
                return null
            }

            val realm = Realm.getDefaultInstance()
            realm.use { realm ->
                return realm.copyFromRealm(realm.where(User::class.java).equalTo("idUser", Cons.USER).findFirst())
            }
        }

    /**
     * Same test as NotificationReceiver's gate: true when the process is not foreground or the
     * keyguard restricts input.
     */
    val isBackground: Boolean
        get() {
            val aInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(aInfo)

            return when {
                aInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND -> true
                else -> {
                    val kgm = applicationContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                    kgm.inKeyguardRestrictedInputMode()
                }
            }
        }

    val appVersion: String
    get() = getString(R.string.app_name) + " | v.1.0.0"

    val myLastLoc: LatLng
    get() = LatLng(0.0, 0.0)

    var isGpsEnabled: Boolean = false
    var isNetworkEnabled: Boolean = false

    lateinit var pDialog: SweetAlertDialog
    /**
     * Keeps the last toast so a new message cancels it instead of queueing behind it.
     */
    private var toast: Toast? = null
    var gson: Gson = Gson()
    var convertDate: ConvertDate = ConvertDate()

    /**
     * Only both providers off gives false, and that case is also logged; either one on gives true.
     */
    val isGPSEnable: Boolean
        get() {
            val mgr = getSystemService(Context.LOCATION_SERVICE) as LocationManager

            val gpsEnabled = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val networkEnabled = mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            if (!gpsEnabled && !networkEnabled) {
                See.log("location disable")
                return false
            } else {
                return true
            }
        }

    fun showGPSDialog() {}

    fun gotoActivity(c: Class<*>) {
        startActivity(Intent(this, c))
    }

    /**
     * Clears the task so the target becomes the only activity, and Back will not return to this
     * screen.
     */
    fun gotoActivityFinsih(c: Class<*>) {
        val i = Intent(this, c)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
    }

    fun gotoActivity(c: Class<*>, bundle: Bundle) {
        val intent = Intent(this, c)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    fun gotoActivityForResult(c: Class<*>, requestCode: Int) {
        startActivityForResult(Intent(this, c), requestCode)
    }

    fun gotoActivityForResult(c: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent(this, c)
        intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

    override fun attachBaseContext(newBase: Context) {
        // Calligraphy wraps the incoming context so inflated views pick up its fonts; MultiDex is
        // installed once the base context is attached.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
        MultiDex.install(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun toast(@StringRes message: Int) {
        toast(getString(message))
    }

    /**
     * Null or empty messages are ignored. Uses applicationContext so the toast does not keep this
     * activity alive.
     */
    fun toast(toastMessage: String?) {
        if (!(toastMessage == null || toastMessage.isEmpty())) {
            if (toast != null) {
                toast!!.cancel()
            }

            toast = Toast.makeText(applicationContext, toastMessage, Toast.LENGTH_SHORT)
            toast!!.show()
        }
    }

    /**
     * Cancels every notification this app has posted, including those from NotificationReceiver.
     */
    fun clearNotif() {
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.cancelAll()
    }

    /**
     * After this commits, isLogin reads false and user returns null.
     */
    fun logoutDB() {
        val realmx = Realm.getDefaultInstance()
        realmx.use {
            realmx.beginTransaction()

            realmx.delete(User::class.java)
            realmx.delete(UserDetail::class.java)

            realmx.commitTransaction()
        }

    }

    /**
     * Returns true at the first empty element; an empty array gives false.
     */
    fun isEmpty(vararg values: String): Boolean {
        values.forEach {
            if (it == null) {
                return true
            }

            if (it.isEmpty()) {
                return true
            }
        }

        return false
    }

    // Trims leading and trailing characters up to and including ' '
    fun getText(editText: EditText): String {
        // start moves forward over characters <= ' ' until it meets a visible one, then startFound
        // flips and end moves back from the end. Example: "  ab " ends with start=2, end=3 and
        // returns "ab"; "   " ends with start=3, end=2 and returns an empty string.
        val value = editText.text.toString()

        var start = 0
        var end = value.length - 1
        var startFound = false

        while (start <= end) {
            val index = if (startFound) end else start
            val isBlank = value[index] <= ' '

            if (!startFound) {
                if (!isBlank) startFound = true else ++start
            } else {
                if (!isBlank) break
                --end
            }
        }

        return value.subSequence(start, end + 1).toString()
    }

    /**
     * Same trimming as the EditText overload, for a TextInputEditText.
     */
    fun getText(editText: TextInputEditText): String {
        val value = editText.text.toString()

        var start = 0
        var end = value.length - 1
        var startFound = false

        while (start <= end) {
            val index = if (startFound) end else start
            val isBlank = value[index] <= ' '

            if (!startFound) {
                if (!isBlank) startFound = true else ++start
            } else {
                if (!isBlank) break
                --end
            }
        }

        return value.subSequence(start, end + 1).toString()
    }

    /**
     * Trims the checkbox's label text; its checked state is not read.
     */
    fun getText(checkBox: CheckBox): String {
        val value = checkBox.text.toString()

        var start = 0
        var end = value.length - 1
        var startFound = false

        while (start <= end) {
            val index = if (startFound) end else start
            val isBlank = value[index] <= ' '

            if (!startFound) {
                if (!isBlank) startFound = true else ++start
            } else {
                if (!isBlank) break
                --end
            }
        }

        return value.subSequence(start, end + 1).toString()
    }

    /**
     * Trims the radio button's label text; its checked state is not read.
     */
    fun getText(radioButton: RadioButton): String {
        val value = radioButton.text.toString()

        var start = 0
        var end = value.length - 1
        var startFound = false

        while (start <= end) {
            val index = if (startFound) end else start
            val isBlank = value[index] <= ' '

            if (!startFound) {
                if (!isBlank) startFound = true else ++start
            } else {
                if (!isBlank) break
                --end
            }
        }

        return value.subSequence(start, end + 1).toString()
    }

    /**
     * Wraps each LatLng in a Location so Location.distanceTo can give the distance between them in
     * metres.
     */
    fun distanceBeetwen(ll1: LatLng, ll2: LatLng): Float {
        val locationA = Location("")
        locationA.latitude = ll1.latitude
        locationA.longitude = ll1.longitude

        val locationB = Location("")
        locationB.latitude = ll2.latitude
        locationB.longitude = ll2.longitude

        return locationA.distanceTo(locationB)
    }

    /**
     * A null view is ignored. The keyboard is hidden through the view's window token, so the view
     * must be attached to a window.
     */
    fun hideKeyboard(view: View?) {
        if (view == null) {
            return
        }

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Runtime permission requests apply from Android M upward.
     */
    fun shouldRuntimePermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun see(key: String?, value: String?) {
        Log.d(Cons.TAG, "$key =>> $value")
    }

    /**
     * Reconfigures the showing pDialog in place as an error alert whose single OK button
     * dismisses it with animation. Screens with no pDialog showing, such as the lists, get a new
     * one.
     */
    fun dialogConnectionProblem() {
        if (!::pDialog.isInitialized || !pDialog.isShowing) pDialog = SweetAlertDialog(this).apply { show() }
        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE)
        pDialog.showCancelButton(false)
        pDialog.setTitleText(getString(R.string.alert_title_failed))
        pDialog.showContentText(true)
        pDialog.setContentText(getString(R.string.alert_connection_problem))
        pDialog.setConfirmText(getString(R.string.btn_ok))
        pDialog.setConfirmClickListener { sweetAlertDialog -> sweetAlertDialog.dismissWithAnimation() }
    }
}
