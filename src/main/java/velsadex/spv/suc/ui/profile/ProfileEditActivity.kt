/*
 * Lets the user held by the base activity edit their name and phone, change their password, and
 * replace their profile photo. onCreate sends four views to one click handler, and onClick routes
 * each click to a validator, the password form toggle or the photo picker. The validators copy the
 * form text into the string fields that the network methods later send, so a validator must run
 * before updatePassword or updateProfile. Each network call runs asynchronously through RestClient
 * and reads a JSON body with api_status and api_message. When api_status is 1, the call writes the
 * changed fields onto user and saves them to Realm. A photo goes through a square oval crop, then
 * onActivityResult decodes the file and uploads it encoded by BitmapOperator.
 */
package velsadex.spv.suc.ui.profile

import android.Manifest
import android.animation.LayoutTransition
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import io.realm.Realm

import java.io.File
import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import velsadex.spv.suc.R
import velsadex.spv.suc.helper.image.BitmapOperator
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.api.RestClient
import velsadex.spv.suc.ui.BaseActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Uses one View.OnClickListener, this activity, for every clickable view, so onClick must handle
 * each id registered in onCreate.
 */
class ProfileEditActivity : BaseActivity(), View.OnClickListener {
    /**
     * strNama and strTlp are filled only by isValidForm and read later by updateProfile and its
     * callback.
     */
    private lateinit var strNama: String
    private lateinit var strTlp: String
    /**
     * The three password fields are filled only by isValidFormPassword, and strPassNew is what
     * updatePassword sends and stores.
     */
    private lateinit var strPassOld: String
    internal lateinit var strPassNew: String
    private lateinit var strPassNewR: String

    /**
     * Reading this property has side effects: it refreshes the three password fields from the form
     * and shows a toast for the first failed check. The checks run in order, so with old "abc123",
     * new "abc12" and repeat "abc12" the first four checks pass and only the length check fails.
     */
    private val isValidFormPassword: Boolean
        get() {
            strPassOld = getText(findViewById<TextInputEditText>(R.id.et_password_old))
            strPassNew = getText(findViewById<TextInputEditText>(R.id.et_password_new))
            strPassNewR = getText(findViewById<TextInputEditText>(R.id.et_password_rnew))

            if (isEmpty(strPassOld, strPassNew, strPassNewR)) {
                toast(R.string.toast_complete_form)
                return false
            } else if (strPassOld != user?.password) {
                toast(R.string.toast_pass_unmatch)
                return false
            } else if (strPassNewR != strPassNew) {
                toast(R.string.toast_pass_re)
                return false
            } else if (strPassOld == strPassNew) {
                toast(R.string.toast_pass_same)
                return false
            } else if (strPassNew.length < 6) {
                toast(R.string.toast_pass_length)
                return false
            }

            return true
        }

    /**
     * Reading this refreshes strNama and strTlp from the form. It returns false when either field
     * is empty or when neither field differs from the stored user values.
     */
    private val isValidForm: Boolean
        get() {
            strNama = getText(findViewById<TextInputEditText>(R.id.et_nama))
            strTlp = getText(findViewById<TextInputEditText>(R.id.et_tlp))

            if (isEmpty(strNama, strTlp)) {
                toast(R.string.toast_complete_form)
                return false
            } else if (strNama.equals(user?.name, ignoreCase = true) && strTlp.equals(user?.phone, ignoreCase = true)) {
                toast(R.string.toast_no_change)
                return false
            }

            return true
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edit)

        findViewById<RoundedImageView>(R.id.iv_profile).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_save).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_edit_password).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_save_password).setOnClickListener(this)

        setUpScrolldown()
        setUpToolbar()
        // initValue fills the form with the current values, which is what lets isValidForm detect
        // an unchanged form.
        initValue()
    }

    /**
     * Picasso loads the photo only when user.photo is non-empty; name and phone are set even when
     * they are null.
     */
    private fun initValue() {
        try {
            if (!user?.photo.isNullOrEmpty()) {
                Picasso.get().load(user?.photo).into(findViewById<RoundedImageView>(R.id.iv_profile))
            }
            findViewById<TextInputEditText>(R.id.et_nama).setText(user?.name)
            findViewById<TextInputEditText>(R.id.et_tlp).setText(user?.phone)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    /**
     * Replaces the default action bar title with a centered, all-caps custom view and shows a back
     * arrow, which onOptionsItemSelected handles.
     */
    private fun setUpToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val view = layoutInflater.inflate(R.layout.toolbar_layout, null)
        val params = ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER)

        val tv = view.findViewById<TextView>(R.id.tv_actionbar)
        tv.setAllCaps(true)
        tv.setText(R.string.title_edit_profile)
        tv.visibility = View.VISIBLE

        supportActionBar!!.also {
            it.setCustomView(view, params)
            it.setHomeAsUpIndicator(R.drawable.ic_back_white)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowCustomEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * Flips the password form between VISIBLE and GONE, and any other state becomes VISIBLE. The
     * parent's LayoutTransition animates the change.
     */
    private fun toogleEditPassword() {
        val view = findViewById<LinearLayout>(R.id.v_form_password)
        findViewById<View>(R.id.v_form_password).visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * Reuses the parent layout's existing LayoutTransition if it has one. Otherwise it creates one
     * that animates appearing and disappearing children over 300 ms.
     */
    private fun setUpScrolldown() {
        val containerLayout = findViewById<LinearLayout>(R.id.v_parent)
        var mLayoutTransition = containerLayout.layoutTransition

        if (mLayoutTransition == null) {
            mLayoutTransition = LayoutTransition()
            mLayoutTransition.apply {
                enableTransitionType(LayoutTransition.APPEARING)
                enableTransitionType(LayoutTransition.DISAPPEARING)
                setDuration(300L)
            }
        }

        findViewById<LinearLayout>(R.id.v_parent).layoutTransition = mLayoutTransition
        // The listener is added on each call; onCreate calls this method once.
        mLayoutTransition!!.addTransitionListener(object : LayoutTransition.TransitionListener {

            override fun startTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
                See.log("start animation")
            }

            override fun endTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
                See.log("end animation", view.tag as String)
                // Reacts only when the password form has finished appearing, not when it hides, so
                // the scroll follows the open animation.
                if (view.id == R.id.v_form_password && findViewById<View>(R.id.v_form_password).visibility == View.VISIBLE) {
                    // Posting defers the scroll until after layout, so bottom reflects the form's
                    // final position and the whole form scrolls into view.
                    findViewById<ScrollView>(R.id.sv_container).post { findViewById<ScrollView>(R.id.sv_container).smoothScrollTo(0, findViewById<View>(R.id.v_form_password).bottom) }
                }
            }

        })
    }

    /**
     * Starts the cropper with a fixed 1:1 ratio, rotation allowed and an oval crop shape. Its
     * result comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun selectPhoto() {
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .setAllowRotation(true)
                .setCropShape(CropImageView.CropShape.OVAL)
                .start(this)
    }

    /**
     * Only the cropper's request code is handled here, and every other request code is ignored.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                // The cropped image is shown before the upload, so the preview changes whatever
                // the server later answers.
                findViewById<RoundedImageView>(R.id.iv_profile).setImageURI(resultUri)
                val file = File(resultUri.path)
                val options = BitmapFactory.Options()
                // Asks BitmapFactory for a mutable bitmap, decoded from the cropped file's path,
                // which is what uploadPhoto receives.
                options.inMutable = true
                val mutableBitmap = BitmapFactory.decodeFile(file.path, options)
                uploadPhoto(mutableBitmap)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                // A crop error is reported by toasting the exception's message.
                toast(error.message)
            }
        }

    }

    /**
     * Asks for storage read and write permissions. Granting opens the picker, while denial shows a
     * toast and closes this whole screen with finish.
     */
    private fun checkPermissionFile() {
        TedPermission.with(this)
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        selectPhoto()
                    }

                    override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
                        toast(R.string.toast_permission_denied)
                        finish()
                    }
                })
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check()
    }

    // Api
    private fun updatePassword() {
        See.logApi("update password")

        // Holds a non-cancelable progress dialog in the inherited pDialog. The callback then
        // morphs that same dialog into success or error instead of opening a new one.
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).apply {
            progressHelper.barColor = ContextCompat.getColor(this@ProfileEditActivity, R.color.colorAccent)
            titleText = getString(R.string.alert_updating)
            setCancelable(false)
            show()
        }

        // Sends the user's sid and strPassNew, which isValidFormPassword set just before this
        // call.
        RestClient.getClient()
                .updatePassword(user?.sid,
                        strPassNew
                ).enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        See.log("status code = " + response.code())
                        // isSuccessful covers only HTTP 2xx codes. Any other status, like a
                        // network failure, goes to dialogConnectionProblem.
                        if (response.isSuccessful) {
                            try {
                                // The body can be read only once, so it is kept in responseString
                                // for both logging and parsing.
                                val responseString = response.body()!!.string()
                                See.log("response: $responseString")

                                val jsonRes = JSONObject(responseString)
                                // getInt and getString throw JSONException when a key is missing,
                                // and that lands in the catch below.
                                val code = jsonRes.getInt("api_status")
                                val text = jsonRes.getString("api_message")

                                // An api_status of 1 means success; any other value shows the
                                // server's api_message in an error dialog.
                                if (code == 1) {
                                    //Update realm
                                    val user = user
                                    user?.password = strPassNew
                                    // use closes the Realm instance once the write transaction has
                                    // committed.
                                    Realm.getDefaultInstance().use { realm ->
                                        realm.beginTransaction()
                                        // Writes the user into Realm, replacing the stored row
                                        // that has the same primary key.
                                        realm.copyToRealmOrUpdate(user)
                                        realm.commitTransaction()
                                    }

                                    pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                                    pDialog.titleText = getString(R.string.alert_title_success)
                                    pDialog.contentText = text
                                    pDialog.confirmText = getString(R.string.btn_ok)
                                    // Only on a successful password change does confirming the
                                    // dialog also close the activity.
                                    pDialog.setConfirmClickListener { sDialog ->
                                        sDialog.dismissWithAnimation()
                                        finish()
                                    }
                                } else {
                                    See.log("code -> $code")
                                    pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE)
                                    pDialog.titleText = getString(R.string.alert_title_failed)
                                    pDialog.contentText = text
                                    pDialog.confirmText = getString(R.string.btn_ok)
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

    private fun updateProfile() {
        See.logApi("update profile")

        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).apply {
            progressHelper.barColor = ContextCompat.getColor(this@ProfileEditActivity, R.color.colorAccent)
            titleText = getString(R.string.alert_updating)
            setCancelable(false)
            show()
        }

        // Sends the sid with the validated strNama and strTlp, and null is passed in the third
        // position.
        RestClient.getClient()
                .updateProfil(user?.sid,
                        strNama,
                        null,
                        strTlp
                ).enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        See.log("status code = " + response.code())
                        if (response.isSuccessful) {
                            try {
                                val responseString = response.body()!!.string()
                                See.log("response: $responseString")

                                val jsonRes = JSONObject(responseString)
                                val code = jsonRes.getInt("api_status")
                                val text = jsonRes.getString("api_message")

                                // On success the dialog stays open without a finish listener, so
                                // the user remains on the form after confirming.
                                if (code == 1) {
                                    pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE)
                                    pDialog.titleText = getString(R.string.alert_title_success)
                                    pDialog.contentText = text
                                    pDialog.confirmText = getString(R.string.btn_ok)

                                    //Update realm
                                    val user = user
                                    user?.name = strNama
                                    user?.phone = strTlp
                                    Realm.getDefaultInstance().use { realm ->
                                        realm.beginTransaction()
                                        realm.copyToRealmOrUpdate(user)
                                        realm.commitTransaction()
                                    }
                                    // Records Cons.RES_PROFILE as this activity's result for the
                                    // activity that started it, only after the Realm save.
                                    setResult(Cons.RES_PROFILE)

                                } else {
                                    See.log("code -> $code")
                                    pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE)
                                    pDialog.titleText = getString(R.string.alert_title_failed)
                                    pDialog.contentText = text
                                    pDialog.confirmText = getString(R.string.btn_ok)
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
     * Runs without a progress dialog, and the only feedback is the toast of api_message. Failures
     * are only logged.
     */
    private fun uploadPhoto(photo: Bitmap) {
        See.logApi("update photo")

        // BitmapOperator shrinks the bitmap using 720.0 and then encodes it as the string the API
        // sends.
        val resized = BitmapOperator.resizeBitmap(photo, 720.0)
        val encodeImage = BitmapOperator.encodeToBase64(resized)

        RestClient.getClient().updatePhoto(
                user?.sid,
                encodeImage
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                See.log("status code = " + response.code())
                if (response.isSuccessful) {
                    try {
                        val responseString = response.body()!!.string()
                        See.log("response: $responseString")

                        val jsonRes = JSONObject(responseString)
                        val code = jsonRes.getInt("api_status")
                        val text = jsonRes.getString("api_message")
                        // The server message is toasted for both success and failure codes.
                        toast(text)

                        if (code == 1) {
                            // On success the response must also contain a photo value, which
                            // becomes the stored photo link.
                            val link = jsonRes.getString("photo")

                            //Update realm
                            val user = user
                            user?.photo = link
                            Realm.getDefaultInstance().use { realm ->
                                realm.beginTransaction()
                                realm.copyToRealmOrUpdate(user)
                                realm.commitTransaction()
                            }
                            // Sets the same result code as a profile update, so the caller sees
                            // one result value for either change.
                            setResult(Cons.RES_PROFILE)
                        } else {
                            See.log("code -> $code")
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } else {
                    See.log("error")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                See.log("failure: " + t.localizedMessage)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's back arrow behaves like the system back button, and the item is still
        // passed on to the superclass.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // shouldRuntimePermission from the base activity decides whether the storage
            // permission flow runs before the picker.
            R.id.iv_profile -> if (shouldRuntimePermission()) {
                checkPermissionFile()
            } else {
                selectPhoto()
            }
            R.id.btn_edit_password -> toogleEditPassword()
            // Reading isValidForm fills strNama and strTlp, which updateProfile depends on.
            R.id.btn_save -> if (isValidForm) {
                updateProfile()
            }
            // Likewise, isValidFormPassword must be read first so strPassNew holds the validated
            // value.
            R.id.btn_save_password -> if (isValidFormPassword) {
                updatePassword()
            }
            else -> {
            }
        }
    }

}
