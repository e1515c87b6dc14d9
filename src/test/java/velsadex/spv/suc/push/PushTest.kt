/*
 * Tests push handling under Robolectric. FirebaseMsgService stores a new token and turns data
 * messages into broadcasts to NotificationReceiver. The receiver then either acts and posts a
 * notification or opens a dialog screen, depending on whether the app counts as in front. appIs
 * sets the process importance and the keyguard's restricted mode on the shadows, push builds the
 * broadcast the receiver reads, and each test starts from Env.boot.
 */
package velsadex.spv.suc.push

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Process
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import velsadex.spv.suc.Env
import velsadex.spv.suc.R
import velsadex.spv.suc.db.DBS
import velsadex.spv.suc.fcm.FirebaseMsgService
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.service.receiver.NotificationReceiver
import velsadex.spv.suc.ui.auth.DialogInfoLogoutActivity
import velsadex.spv.suc.ui.auth.LoginActivity
import velsadex.spv.suc.ui.home.MainActivity

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Each test gets a fresh server, DBS instance and providers, so stored tokens and sessions do
     * not carry over between tests.
     */
    @Before fun boot() = Env.boot()

    /**
     * Reports this app's own process to ActivityManager with the given importance. It also sets
     * the keyguard's restricted input mode to locked, which the receiver treats as hidden even
     * when the app is in front.
     */
    private fun appIs(importance: Int, locked: Boolean = false) {
        val process = RunningAppProcessInfo(app.packageName, Process.myPid(), arrayOf(app.packageName))
        process.importance = importance
        process.uid = Process.myUid()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setinRestrictedInputMode(locked)
    }

    /**
     * An explicit broadcast to NotificationReceiver with the given type, the title "Title <type>",
     * the body "Body" and id 7; the notification checks below look for these values.
     */
    private fun push(type: String) = Intent("velsadex.csclient.NOTIF_INTENT").setClass(app, NotificationReceiver::class.java)
        .putExtra(Cons.TAG_TYPE, type).putExtra(Cons.TAG_TITLE, "Title $type").putExtra(Cons.TAG_CONTENT, "Body").putExtra(Cons.TAG_ID, 7)

    @Test fun newTokenIsStored() {
        // Before any token arrives, the stored fcmId reads as the string "null".
        assertEquals("null", DBS.with(app).fcmId)
        Robolectric.buildService(FirebaseMsgService::class.java).create().get().onNewToken("token-1")
        assertEquals("token-1", DBS.with(app).fcmId)
    }

    @Test fun dataMessagesBecomeNotificationBroadcastsByCommand() {
        val service = Robolectric.buildService(FirebaseMsgService::class.java).create().get()
        // Six messages go in: exact commands, a case variant, an unknown command and one with no
        // command.
        for (action in listOf("logout", "Logout", "KOMPLAIN_DONE", "komplain_Process", "other", null)) {
            val message = RemoteMessage.Builder("sender@fcm").addData(Cons.TAG_TITLE, "T").addData(Cons.TAG_CONTENT, "C")
            if (action != null) message.addData(Cons.TAG_COMMAND, action)
            service.onMessageReceived(message.build())
        }
        val sent = shadowOf(app).broadcastIntents.filter { it.action == "velsadex.csclient.NOTIF_INTENT" }
        // Three broadcasts come out, with ids 0, 1 and 2 in order and types keeping the command's
        // spelling; the other three messages send nothing.
        assertEquals(listOf(0, 1, 2), sent.map { it.getIntExtra(Cons.TAG_ID, -1) })
        assertEquals(listOf("logout", "KOMPLAIN_DONE", "komplain_Process"), sent.map { it.getStringExtra(Cons.TAG_TYPE) })
        assertTrue(sent.all { it.component!!.className == NotificationReceiver::class.java.name && it.getStringExtra(Cons.TAG_TITLE) == "T" })
    }

    @Test fun hiddenAppRunsTheCommandAndNotifies() {
        val main = Env.login()
        // Marks the session expired first, so the check below shows that the logout command clears
        // the flag.
        DBS.with(app).setExpired(true)
        // IMPORTANCE_CACHED makes the app count as hidden, so the receiver logs out at once and
        // posts a notification instead of opening a screen.
        appIs(RunningAppProcessInfo.IMPORTANCE_CACHED)
        app.sendBroadcast(push(Cons.CMD_LOGOUT))
        Env.settle()
        assertFalse(main.isLogin)
        assertFalse(DBS.with(app).isExpired)
        // Exactly one notification, on channel "uploader", opening LoginActivity; the channel
        // named by Cons.CHANNEL_ID is created as well.
        val logout = shadowOf(notifications).allNotifications.single()
        assertEquals("uploader", logout.channelId)
        assertEquals("Title logout", shadowOf(logout).contentTitle)
        assertEquals(LoginActivity::class.java.name, shadowOf(logout.contentIntent).savedIntent.component!!.className)
        assertTrue(notifications.getNotificationChannel(Cons.CHANNEL_ID) != null)

        // The main screen behind has no session now: a search asks without a sid and shows the refusal.
        main.findViewById<EditText>(R.id.etSearch).apply { setText("sri") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The search reply comes from a background call, so the main looper is idled until the
        // toast appears.
        Env.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Session not found" }

        // Locked in front counts as hidden; done asks the lists to refresh and opens the main screen.
        appIs(RunningAppProcessInfo.IMPORTANCE_FOREGROUND, locked = true)
        // The notification uses push's id 7, so it can be fetched by that id below.
        app.sendBroadcast(push(Cons.CMD_DONE))
        Env.settle()
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "velsadex.cleaningservice.spv.REFRESHDONE" })
        val done = shadowOf(shadowOf(notifications).getNotification(7).contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, done.component!!.className)
        // The main screen's intent carries position 0.
        assertEquals(0, done.getIntExtra("position", -1))
    }

    @Test fun appInFrontShowsTheLogoutDialogWhichEndsTheSession() {
        val main = Env.login()
        appIs(RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        // CMD_PROCESS while in front starts no screen and leaves the session in place.
        app.sendBroadcast(push(Cons.CMD_PROCESS))
        Env.settle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertTrue(main.isLogin)

        // While in front, logout starts DialogInfoLogoutActivity and posts no notification.
        app.sendBroadcast(push(Cons.CMD_LOGOUT))
        Env.settle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DialogInfoLogoutActivity::class.java.name, started.component!!.className)
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())

        // Starting that screen ends the session. Its dialog shows the push's title and body with
        // an OK button, and confirming leads to LoginActivity.
        val info = Env.start<DialogInfoLogoutActivity>(started)
        assertFalse(info.isLogin)
        assertEquals("Title logout", Env.dialog().titleText)
        assertEquals("Body", Env.dialog().contentText)
        assertEquals(app.getString(R.string.btn_ok), Env.dialog().confirmText)
        Env.confirm()
        assertEquals(LoginActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
    }
}
