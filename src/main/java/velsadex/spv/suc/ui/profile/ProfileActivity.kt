/*
 * Displays the stored user's photo, name, email and phone, and drives editing and logout from two
 * buttons. onCreate binds the views, sets up a centered custom toolbar title and fills the fields.
 * Returning from ProfileEditActivity with the expected result fills them again. Logout is a
 * two-step flow on one shared pDialog: logoutConfirmation creates a warning dialog, and its
 * confirm button calls logout. logout then turns that same dialog into a non-cancelable progress
 * indicator and sends the request, and LogoutCallback later rewrites the dialog with the result.
 * pDialog must therefore be created by logoutConfirmation before logout runs.
 */
package velsadex.spv.suc.ui.profile

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import velsadex.spv.suc.R
import velsadex.spv.suc.api.RestClient
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.ui.BaseActivity

/**
 * Shows the signed-in user (BaseActivity.user) and offers edit and logout. Logout runs through pDialog,
 * which is shared with LogoutCallback.
 */
class ProfileActivity : BaseActivity(), View.OnClickListener {

    /**
     * These lateinit views are assigned in onCreate, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var ivPhoto: RoundedImageView
    private lateinit var tvNama: TextView
    private lateinit var btnEdit: TextView
    private lateinit var btnLogout: TextView
    private lateinit var etEmail: TextInputEditText
    private lateinit var etTlp: TextInputEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        toolbar = findViewById(R.id.toolbar_main)
        btnEdit = findViewById(R.id.btn_edit)
        btnLogout = findViewById(R.id.btn_logout)
        ivPhoto = findViewById(R.id.iv_photo)
        tvNama = findViewById(R.id.tv_nama)
        etEmail = findViewById(R.id.et_profile_email)
        etTlp = findViewById(R.id.et_profile_tlp)

        btnEdit.setOnClickListener(this)
        btnLogout.setOnClickListener(this)

        setUpToolbar()
        // initValue must come after the findViewById calls because it writes into the bound views.
        initValue()
    }

    /**
     * Fills the views from the stored user. A null or empty photo skips only the image load.
     */
    private fun initValue(){
        try {
            if (!user?.photo.isNullOrEmpty()){
                Picasso.get().load(user?.photo).into(ivPhoto)
            }
            // Every read goes through ?., so a null user sets null text instead of throwing.
            tvNama.text = user?.name
            etEmail.setText(user?.email)
            etTlp.setText(user?.phone)
        }catch (e : NullPointerException){
            e.printStackTrace()
        }
    }

    private fun setUpToolbar() {
        setSupportActionBar(toolbar)
        // The view is inflated with a null parent, so its own layout params are ignored and the
        // params built below apply instead: wrap width, full height, centered.
        val view = layoutInflater.inflate(R.layout.toolbar_layout, null)
        val params = ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER)

        val tv = view.findViewById<TextView>(R.id.tv_actionbar)
        tv.setText(R.string.title_profile)
        tv.isAllCaps = true
        tv.visibility = View.VISIBLE
        supportActionBar!!.apply {
            this.setCustomView(view, params)
            this.setHomeAsUpIndicator(R.drawable.ic_back_white)
            this.setDisplayHomeAsUpEnabled(true)
            this.setDisplayShowCustomEnabled(true)
            // Hiding the default title leaves the centered custom view as the only title shown.
            this.setDisplayShowTitleEnabled(false)
        }
    }

    private fun logoutConfirmation(){
        // Each tap on logout builds a fresh dialog that replaces whatever pDialog held before.
        pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        pDialog.let {
            it.titleText = getString(R.string.alert_title_logout)
            it.contentText = getString(R.string.alert_logout_confirm)
            it.cancelText = getString(R.string.btn_cancel)
            it.confirmText = getString(R.string.btn_logout)
            // The dialog stays cancelable here so the user can back out before any request is
            // sent.
            it.setCancelable(true)
            it.setConfirmClickListener{
                logout()
            }
            it.show()
        }
    }

    private fun logout(){
        See.logApi("logout")
        pDialog.apply {
            this.changeAlertType(SweetAlertDialog.PROGRESS_TYPE)
            progressHelper.barColor = ContextCompat.getColor(this@ProfileActivity, R.color.colorAccent)
            this.showContentText(false)
            this.showCancelButton(false)
            this.titleText = getString(R.string.alert_logout)
            // The dialog becomes non-cancelable while the request runs, so it stays up until
            // LogoutCallback replaces its content.
            this.setCancelable(false)
        }
        // The session id comes from the stored user. The callback holds this activity so it can
        // reach pDialog and the logout helpers.
        RestClient.getClient().logout(user?.sid).enqueue(
                LogoutCallback(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // After onBackPressed, the home case still returns the superclass result.
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.btn_edit -> {
                gotoActivityForResult(ProfileEditActivity::class.java, Cons.REQ_PROFILE)
            }
            R.id.btn_logout -> {
                logoutConfirmation()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must match. Any other request or result leaves the fields as they were.
        if (requestCode == Cons.REQ_PROFILE && resultCode == Cons.RES_PROFILE){
            initValue()
        }
    }
}
