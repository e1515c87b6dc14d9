/*
 * Shows a warning dialog whose title and text come from the launching intent's extras, after
 * logoutDB and clearNotif have already run in onCreate. Confirming the dialog is the only way out:
 * it opens LoginActivity as a fresh task and finishes this activity.
 */
package velsadex.spv.suc.ui.auth

import android.content.Intent
import android.os.Bundle

import cn.pedant.SweetAlert.SweetAlertDialog

import velsadex.spv.suc.R
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.ui.BaseActivity

class DialogInfoLogoutActivity : BaseActivity() {

    private var title: String? = null
    private var content: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialog_info)
        val mBundle = intent.extras
        // Without extras, title and content stay null and are passed to the dialog as they are.
        if (mBundle != null) {
            title = mBundle.getString(Cons.TAG_TITLE)
            content = mBundle.getString(Cons.TAG_CONTENT)
        }

        // hapus session
        logoutDB()
        clearNotif()

        pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        // Not cancelable, so the user can leave only through the confirm button, which leads to
        // login.
        pDialog.setCancelable(false)
        pDialog.titleText = title
        pDialog.contentText = content
        pDialog.confirmText = getString(R.string.btn_ok)
        pDialog.setConfirmClickListener({ sweetAlertDialog ->
            sweetAlertDialog.dismissWithAnimation()
            val intent = Intent(this@DialogInfoLogoutActivity, LoginActivity::class.java)
            // These flags clear the back stack, so Back cannot return to screens from the
            // logged-out session.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        })
        pDialog.show()

    }

}
