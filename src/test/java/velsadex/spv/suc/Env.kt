package velsadex.spv.suc

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TextInputEditText
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import restserver.RestServer
import velsadex.spv.suc.api.RestClient
import velsadex.spv.suc.db.DBS
import velsadex.spv.suc.ui.auth.LoginActivity
import velsadex.spv.suc.ui.home.MainActivity

/** What the tests share: the server copy, the process start, and following the app's screens. */
object Env {
    lateinit var server: RestServer
    private var other: HttpServer? = null

    /** Points the app's client at [url] (the setting is read when the client is built). */
    fun pointAt(url: String) {
        System.setProperty("api.url", url)
        RestClient::class.java.getDeclaredField("apiService").apply { isAccessible = true }.set(null, null)
    }

    /** A fresh server copy, and Android's process start on a fresh install: the providers, no preferences held over. */
    fun boot() {
        if (::server.isInitialized) server.stop()
        other?.stop(0)
        server = RestServer.start(0, File("stubs/server/data.json"))
        pointAt(server.baseUrl())
        DBS::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(PicassoProvider::class.java, "velsadex.spv.suc.com.squareup.picasso")
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "velsadex.spv.suc.firebaseinitprovider")
    }

    /** Points the app at a server on this machine that answers each endpoint from [replies], else with [body], [delayMs] late. */
    fun answering(body: String, replies: Map<String, String> = emptyMap(), delayMs: Long = 0) {
        other?.stop(0)
        other = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                Thread.sleep(delayMs)
                val out = (replies[exchange.requestURI.path.substringAfterLast('/')] ?: body).toByteArray()
                exchange.sendResponseHeaders(200, out.size.toLong())
                exchange.responseBody.use { it.write(out) }
            }
            start()
        }
        pointAt("http://127.0.0.1:${other!!.address.port}/api/")
    }

    /** The connection-problem dialog is showing. */
    fun connectionProblem() = ShadowDialog.getLatestDialog()?.isShowing == true &&
        dialog().contentText == org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.alert_connection_problem)

    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the replies that are on their way arrive. */
    fun settle() {
        val end = System.currentTimeMillis() + 500
        waitUntil("nothing") { System.currentTimeMillis() > end }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Starts the activity that [from] asked Android to start. */
    fun <T : Activity> follow(from: Activity): T = start(shadowOf(from).nextStartedActivity ?: error("nothing started"))

    fun launcher(): Activity {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    fun dialog(): SweetAlertDialog = ShadowDialog.getLatestDialog() as SweetAlertDialog

    fun confirm(dialog: SweetAlertDialog = dialog()) {
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Logs in through the launcher and the login screen, as a person does; returns the main screen. */
    fun login(username: String = "supervisor", password: String = "secret123"): MainActivity {
        val login = follow<LoginActivity>(launcher())
        login.findViewById<TextInputEditText>(R.id.et_email).setText(username)
        login.findViewById<TextInputEditText>(R.id.et_password).setText(password)
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        waitUntil("the main screen") { shadowOf(login).peekNextStartedActivity() != null }
        return follow(login)
    }
}
