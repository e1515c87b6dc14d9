/*
 * Exercises the profile screen, its edit screen and logout against the test server, checking what
 * ends up in the Realm session records. profile() logs in and follows the edit-profile entry from
 * the main screen; edit() taps edit there, checks Cons.REQ_PROFILE and starts the edit screen from
 * the recorded intent, returning that intent so a test can hand the result back to the profile
 * with receiveResult. Server answers surface as SweetAlertDialog states that tests await and
 * confirm through Env, and stored() reads back the first User row after each change.
 */
package velsadex.spv.suc.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.design.widget.TextInputEditText
import android.view.View
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.theartofdev.edmodo.cropper.CropImage
import io.realm.Realm
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import velsadex.spv.suc.Env
import velsadex.spv.suc.R
import velsadex.spv.suc.db.DBS
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.model.session.User
import velsadex.spv.suc.model.session.UserDetail
import velsadex.spv.suc.ui.auth.LoginActivity
import velsadex.spv.suc.ui.profile.ProfileActivity
import velsadex.spv.suc.ui.profile.ProfileEditActivity

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun boot() = Env.boot()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun type(activity: Activity, id: Int, value: String) = activity.findViewById<TextInputEditText>(id).setText(value)
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * copyFromRealm detaches the first User before the instance closes, so the returned object
     * stays readable after use ends; it assumes a row exists.
     */
    private fun stored(): User = Realm.getDefaultInstance().use { it.copyFromRealm(it.where(User::class.java).findFirst()) }

    /**
     * The defaults are the account most tests log in with; other credentials are passed where a
     * different account is needed.
     */
    private fun profile(username: String = "supervisor", password: String = "secret123"): ProfileActivity {
        val main = Env.login(username, password)
        click(main, R.id.v_edit_profile)
        return Env.follow(main)
    }

    /** Opens the edit screen from the profile; returns both and the request that opened it. */
    private fun edit(profile: ProfileActivity): Pair<ProfileEditActivity, Intent> {
        click(profile, R.id.btn_edit)
        // Robolectric records startActivityForResult instead of running it, so the edit screen is
        // started by hand from the recorded intent.
        val request = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Cons.REQ_PROFILE, request.requestCode)
        return Pair(Env.start(request.intent), request.intent)
    }

    @Test fun profileShowsTheUserAndLogoutWipesTheSession() {
        val profile = profile()
        assertEquals("Dewi Supervisor", text(profile, R.id.tv_nama))
        assertEquals("supervisor@cs.example", text(profile, R.id.et_profile_email))
        assertEquals("081200000001", text(profile, R.id.et_profile_tlp))

        click(profile, R.id.btn_logout)
        // Logout first asks with a warning dialog; confirming sends the request, and success is
        // awaited before the second confirm.
        assertEquals(SweetAlertDialog.WARNING_TYPE, Env.dialog().alertType)
        Env.confirm()
        Env.waitUntil("the logout") { Env.dialog().alertType == SweetAlertDialog.SUCCESS_TYPE }
        Env.confirm()
        assertFalse(profile.isLogin)
        // Afterwards the user detail rows are gone, the expired flag is false, and login is
        // started with FLAG_ACTIVITY_CLEAR_TASK, which removes the earlier screens from the task.
        Realm.getDefaultInstance().use { assertEquals(0L, it.where(UserDetail::class.java).count()) }
        assertFalse(DBS.with(app).isExpired)
        val next = shadowOf(profile).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test fun logoutRefusedByTheServerShowsItsMessageAndKeepsTheSession() {
        val profile = profile()
        Realm.getDefaultInstance().use { realm ->
            realm.beginTransaction()
            // Replacing the stored sid makes the server refuse the logout with its own message.
            realm.copyToRealmOrUpdate(stored().apply { sid = "ended" })
            realm.commitTransaction()
        }
        click(profile, R.id.btn_logout)
        Env.confirm()
        Env.waitUntil("the refusal") { Env.dialog().alertType == SweetAlertDialog.ERROR_TYPE }
        assertEquals("Session not found", Env.dialog().contentText)
        // OK only closes the message; it does not send the logout again.
        Env.confirm()
        // OK leaves the error dialog in place without a new request, and the session survives.
        assertEquals(SweetAlertDialog.ERROR_TYPE, Env.dialog().alertType)
        assertTrue(profile.isLogin)

        // A non-JSON reply to the next logout ends in the connection problem, again keeping the
        // session.
        Env.answering("<html>Bad Gateway</html>")
        click(profile, R.id.btn_logout)
        Env.confirm()
        Env.waitUntil("the connection problem") { Env.connectionProblem() }
        assertTrue(profile.isLogin)
    }

    @Test fun editNameAndPhoneStoresThemAndTheProfileShowsThem() {
        // budi has no photo: both screens still show the name.
        val profile = profile("budi", "budi1234")
        assertEquals("Budi Hartono", text(profile, R.id.tv_nama))
        val (edit, request) = edit(profile)
        assertEquals("Budi Hartono", text(edit, R.id.et_nama))
        // An empty name is refused with a toast before any request.
        type(edit, R.id.et_nama, "")
        click(edit, R.id.btn_save)
        assertEquals(app.getString(R.string.toast_complete_form), toast())
        // The same name in capitals with a trailing space counts as no change, so the comparison
        // ignores case and trailing spaces.
        type(edit, R.id.et_nama, "BUDI HARTONO ")
        click(edit, R.id.btn_save)
        assertEquals(app.getString(R.string.toast_no_change), toast())

        // Only name and phone change; the stored email must stay as it was.
        type(edit, R.id.et_nama, "Budi Santoso")
        type(edit, R.id.et_tlp, "0899")
        click(edit, R.id.btn_save)
        Env.waitUntil("the update") { Env.dialog().alertType == SweetAlertDialog.SUCCESS_TYPE }
        assertEquals("Budi Santoso", stored().name)
        assertEquals("0899", stored().phone)
        assertEquals("budi@cs.example", stored().email)
        assertEquals(Cons.RES_PROFILE, shadowOf(edit).resultCode)
        // Feeding the RES_PROFILE result back to the profile makes it show the new name and phone.
        shadowOf(profile).receiveResult(request, shadowOf(edit).resultCode, null)
        assertEquals("Budi Santoso", text(profile, R.id.tv_nama))
        assertEquals("0899", text(profile, R.id.et_profile_tlp))
    }

    @Test fun passwordRulesInOrderThenTheNewPasswordIsStored() {
        val (edit, _) = edit(profile("budi", "budi1234"))
        click(edit, R.id.btn_edit_password)
        // Settling lets the form reveal finish before its visibility is read.
        Env.settle()
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.v_form_password).visibility)
        // Fills the three fields, submits and returns the latest toast, so each refusal is read
        // straight from the call.
        fun save(old: String, new: String, again: String): String? {
            type(edit, R.id.et_password_old, old)
            type(edit, R.id.et_password_new, new)
            type(edit, R.id.et_password_rnew, again)
            click(edit, R.id.btn_save_password)
            return toast()
        }
        // The first failing check wins, in this order: a blank field, a wrong current password, a
        // mismatched repeat, a new password equal to the current one, then a length under six;
        // each case passes every earlier check so it isolates one rule.
        assertEquals(app.getString(R.string.toast_complete_form), save("budi1234", "", "x"))
        assertEquals(app.getString(R.string.toast_pass_unmatch), save("wrong", "abcdef", "abcdef"))
        assertEquals(app.getString(R.string.toast_pass_re), save("budi1234", "abcdef", "abcdeg"))
        assertEquals(app.getString(R.string.toast_pass_same), save("budi1234", "budi1234", "budi1234"))
        // Five characters are refused, while the six in the next call are accepted.
        assertEquals(app.getString(R.string.toast_pass_length), save("budi1234", "abcde", "abcde"))

        save("budi1234", "abcdef", "abcdef")
        Env.waitUntil("the update") { Env.dialog().alertType == SweetAlertDialog.SUCCESS_TYPE }
        assertEquals("abcdef", stored().password)
        // The stored password is now the new one, so the former password no longer passes as
        // current.
        assertEquals(app.getString(R.string.toast_pass_unmatch), save("budi1234", "ghijkl", "ghijkl"))
    }

    @Test fun photoNeedsTheStoragePermission() {
        val (edit, _) = edit(profile())
        // Without granted storage permissions the tap shows the denied toast and finishes the edit
        // screen.
        click(edit, R.id.iv_profile)
        assertEquals(app.getString(R.string.toast_permission_denied), toast())
        assertTrue(edit.isFinishing)
    }

    /**
     * Native graphics mode gives real bitmap encoding and decoding, which the size check needs.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun newPhotoIsResizedUploadedAndStored() {
        val (edit, _) = edit(profile())
        val before = stored().photo
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(edit, R.id.iv_profile)
        // With both permissions granted the tap starts the cropper for a result.
        val pick = shadowOf(edit).nextStartedActivityForResult
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, pick.requestCode)

        val file = File(app.cacheDir, "picked.png")
        file.outputStream().use { Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A 1000 by 800 PNG handed back with RESULT_OK starts the resize and upload; the wait ends
        // once the stored photo URL differs from before.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        Env.waitUntil("the upload") { stored().photo != before }
        assertEquals(Cons.RES_PROFILE, shadowOf(edit).resultCode)
        val uploaded = URL(stored().photo).openStream().use { BitmapFactory.decodeStream(it) }
        // The image served at the new URL is 720 by 576: both sides are scaled by 0.72, keeping
        // the 5:4 ratio.
        assertEquals(720, uploaded.width)
        assertEquals(576, uploaded.height)
    }
}
