/*
 * Covers the entry gate, login, forgot password and the expired-account flow. Tests start the
 * entry activity through Env.launcher and read routing either from the activity reached or from
 * the intent a finishing screen started. Login, forgot password and logout go through the test
 * server, and their outcomes are SweetAlertDialog states awaited through Env, while session state
 * is read from Realm records and DBS.
 */
package velsadex.spv.suc.ui

import android.widget.TextView
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputEditText
import cn.pedant.SweetAlert.SweetAlertDialog
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import velsadex.spv.suc.Env
import velsadex.spv.suc.R
import velsadex.spv.suc.db.DBS
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.model.session.User
import velsadex.spv.suc.model.session.UserDetail
import velsadex.spv.suc.ui.auth.ExpiredActivity
import velsadex.spv.suc.ui.auth.ForgotActivity
import velsadex.spv.suc.ui.auth.LoginActivity
import velsadex.spv.suc.ui.home.MainActivity

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun boot() = Env.boot()

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Fills both fields and taps login; an empty field is refused locally before any request.
     */
    private fun submit(login: LoginActivity, username: String, password: String) {
        login.findViewById<TextInputEditText>(R.id.et_email).setText(username)
        login.findViewById<TextInputEditText>(R.id.et_password).setText(password)
        login.findViewById<TextView>(R.id.btn_login).performClick()
    }

    @Test fun gateSendsNoSessionToLoginAndExpiredToExpired() {
        // With no stored session the gate opens the login screen with both fields shown.
        val login = Env.follow<LoginActivity>(Env.launcher())
        assertTrue(login.findViewById<TextInputEditText>(R.id.et_email).isShown)
        assertTrue(login.findViewById<TextInputEditText>(R.id.et_password).isShown)

        // Setting the expired flag makes the next start open ExpiredActivity and finish the gate,
        // so it does not remain on the back stack.
        DBS.with(app).setExpired(true)
        val launcher = Env.launcher()
        assertTrue(launcher.isFinishing)
        assertEquals(ExpiredActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }

    @Test fun loginStoresTheSessionAndOpensTheMainScreenWithTwoTabs() {
        val main = Env.login()
        // Settling lets start-up work run; the main screen must not close itself for an account
        // that is not expired.
        Env.settle()
        assertFalse(main.isFinishing)
        assertEquals("Dewi Supervisor", text(main, R.id.tv_title))
        val tabs = main.findViewById<TabLayout>(R.id.tabMain)
        assertEquals(listOf("CS", "Place"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // The session is stored under the fixed Cons.USER id with the typed credentials, a
        // non-empty sid and exactly one UserDetail row.
        Realm.getDefaultInstance().use { realm ->
            val user = realm.where(User::class.java).equalTo("idUser", Cons.USER).findFirst()!!
            assertEquals("supervisor", user.username)
            assertEquals("secret123", user.password)
            assertTrue(user.sid!!.isNotEmpty())
            assertEquals(1L, realm.where(UserDetail::class.java).count())
        }
        // The next start has a session, and the login screen would offer the last user id.
        assertTrue(Env.launcher() is MainActivity)
        assertEquals("supervisor", DBS.with(app).lastId)
    }

    @Test fun loginRefusalsEmptyFieldWrongPasswordAndNoConnection() {
        val login = Env.follow<LoginActivity>(Env.launcher())
        submit(login, "supervisor", "")
        assertEquals(app.getString(R.string.toast_complete_form), ShadowToast.getTextOfLatestToast())

        // A wrong password is refused with the server's message and no screen starts.
        submit(login, "supervisor", "wrong")
        Env.waitUntil("the refusal") { Env.dialog().alertType == SweetAlertDialog.ERROR_TYPE }
        assertEquals("Wrong username or password", Env.dialog().contentText)
        assertNull(shadowOf(login).nextStartedActivity)

        // After this the login request fails and the connection problem is shown.
        Env.pointAt("http://127.0.0.1:9/api/")
        submit(login, "supervisor", "secret123")
        Env.waitUntil("the connection problem") { Env.dialog().contentText == app.getString(R.string.alert_connection_problem) }

        // A reply that is not JSON, to the login or to the user detail, ends the progress the same way.
        for (replies in listOf(emptyMap(), mapOf("login" to """{"api_status":1,"sid":"s1"}"""))) {
            // Each pass first confirms the dialog the previous attempt left open.
            Env.confirm()
            // The first pass answers everything with HTML; the second answers login with JSON
            // carrying a sid, so only the request after it gets HTML.
            Env.answering("<html>Bad Gateway</html>", replies)
            submit(login, "supervisor", "secret123")
            Env.waitUntil("the connection problem") { Env.connectionProblem() }
        }
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test fun forgotPasswordReturnsTheEmailToTheLoginField() {
        val login = Env.follow<LoginActivity>(Env.launcher())
        login.findViewById<TextView>(R.id.btn_forgot).performClick()
        // The forgot screen is opened for a result with Cons.REQ_FORGOT and started by hand from
        // the recorded intent.
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(Cons.REQ_FORGOT, request.requestCode)
        val forgot = Env.start<ForgotActivity>(request.intent)
        val email = forgot.findViewById<TextInputEditText>(R.id.et_email)
        val send = forgot.findViewById<TextView>(R.id.btn_send)

        // A blank field and then a malformed address are refused by toasts without a request; an
        // unregistered address reaches the server and is refused with its message.
        send.performClick()
        assertEquals(app.getString(R.string.toast_complete_form), ShadowToast.getTextOfLatestToast())
        email.setText("not-an-email")
        send.performClick()
        assertEquals(app.getString(R.string.toast_email_invalid), ShadowToast.getTextOfLatestToast())
        email.setText("nobody@cs.example")
        send.performClick()
        Env.waitUntil("the refusal") { Env.dialog().alertType == SweetAlertDialog.ERROR_TYPE }
        assertEquals("E-mail is not registered", Env.dialog().contentText)

        Env.answering("<html>Bad Gateway</html>")
        send.performClick()
        Env.waitUntil("the connection problem") { Env.connectionProblem() }
        // Points the client back at the test server for the rest of the test.
        Env.pointAt(Env.server.baseUrl())

        // The surrounding spaces are trimmed, and the trimmed address returns through the
        // RES_FORGOT result into the login email field.
        email.setText(" supervisor@cs.example ")
        send.performClick()
        Env.waitUntil("the success") { Env.dialog().alertType == SweetAlertDialog.SUCCESS_TYPE }
        Env.confirm()
        assertTrue(forgot.isFinishing)
        assertEquals(Cons.RES_FORGOT, shadowOf(forgot).resultCode)
        shadowOf(login).receiveResult(request.intent, shadowOf(forgot).resultCode, shadowOf(forgot).resultIntent)
        assertEquals("supervisor@cs.example", text(login, R.id.et_email))
    }

    @Test fun expiredAccountIsSentToExpiredUntilItLogsOut() {
        val main = Env.login("expired", "expired123")
        // This account logs in, then an expiry check sets the flag and closes the main screen.
        Env.waitUntil("the expiry check") { main.isFinishing }
        assertTrue(DBS.with(app).isExpired)
        val expired = Env.follow<ExpiredActivity>(main)
        // Back is ignored on the expired screen, so it cannot be left that way.
        expired.onBackPressed()
        assertFalse(expired.isFinishing)

        // A new start goes straight to the expired screen, whose OK only closes it.
        val again = Env.follow<ExpiredActivity>(Env.launcher())
        again.findViewById<TextView>(R.id.btn_ok).performClick()
        assertTrue(again.isFinishing)

        // A refused logout only closes its message on OK; a reply that is not JSON shows the connection problem.
        Env.answering("<html>Bad Gateway</html>", mapOf("logout" to """{"api_status":0,"api_message":"Try again later"}"""))
        expired.findViewById<TextView>(R.id.btn_logout).performClick()
        Env.confirm()
        Env.waitUntil("the refusal") { Env.dialog().alertType == SweetAlertDialog.ERROR_TYPE }
        assertEquals("Try again later", Env.dialog().contentText)
        Env.confirm()
        assertEquals(SweetAlertDialog.ERROR_TYPE, Env.dialog().alertType)
        Env.answering("<html>Bad Gateway</html>")
        expired.findViewById<TextView>(R.id.btn_logout).performClick()
        Env.confirm()
        Env.waitUntil("the connection problem") { Env.connectionProblem() }
        // After both failures the expired screen still holds the session.
        assertTrue(expired.isLogin)

        Env.pointAt(Env.server.baseUrl())
        // With the test server back, logout succeeds, clears the expired flag and the session and
        // opens login, and a fresh start also lands on login.
        expired.findViewById<TextView>(R.id.btn_logout).performClick()
        Env.confirm()
        Env.waitUntil("the logout") { Env.dialog().alertType == SweetAlertDialog.SUCCESS_TYPE }
        Env.confirm()
        assertFalse(DBS.with(app).isExpired)
        assertFalse(expired.isLogin)
        assertTrue(Env.follow<android.app.Activity>(expired) is LoginActivity)
        assertTrue(Env.follow<android.app.Activity>(Env.launcher()) is LoginActivity)
    }
}
