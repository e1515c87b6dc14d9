/*
 * Handles a broadcast carrying a title, content, command type and numeric id, and uses the app's
 * foreground and lock-screen state to decide what to do with it. When the app is hidden or the
 * screen is locked, it first runs the command's side effect and then posts a system notification
 * whose tap opens the login or main screen. Logout wipes the stored session, while done and
 * process rebroadcast a refresh action. When the app is visible and unlocked, only the logout
 * command acts, by starting an activity with the title and content. showNotification gates
 * onReceive, and createNotification is reached only from the gated branch.
 */
package velsadex.spv.suc.service.receiver

import android.app.ActivityManager
import velsadex.spv.suc.ui.auth.DialogInfoLogoutActivity
import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat

import io.realm.Realm

import velsadex.spv.suc.R
import velsadex.spv.suc.db.DBS
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.model.session.User
import velsadex.spv.suc.model.session.UserDetail
import velsadex.spv.suc.ui.auth.LoginActivity
import velsadex.spv.suc.ui.home.MainActivity

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val title = intent.getStringExtra(Cons.TAG_TITLE)
        val content = intent.getStringExtra(Cons.TAG_CONTENT)
        val type = intent.getStringExtra(Cons.TAG_TYPE)
        // A missing id falls back to 0, so all such notifications share id 0 and each one replaces
        // the previous one.
        val id = intent.getIntExtra(Cons.TAG_ID, 0)

        See.log("notif receiver", type)

        val shownotif = showNotification(context)

        if (shownotif) {
            when {
                type == Cons.CMD_LOGOUT -> {
                    // Both session tables are cleared in one transaction, and use closes the Realm
                    // instance afterwards even if a delete throws.
                    val realmx = Realm.getDefaultInstance()
                    realmx.use {
                        realmx.beginTransaction()
                        realmx.delete(User::class.java)
                        realmx.delete(UserDetail::class.java)
                        realmx.commitTransaction()
                    }

                    // Resets the expired flag kept by DBS once the session rows are gone.
                    DBS.with(context).setExpired(false)

                }
                type == Cons.CMD_DONE -> {
                    //refreshData
                    val r = Intent("velsadex.cleaningservice.spv.REFRESHDONE")
                    r.action = "velsadex.cleaningservice.spv.REFRESHDONE"

                    context.sendBroadcast(r)
                }
                type == Cons.CMD_PROCESS -> {
                    //refreshData process
                    val r = Intent("velsadex.cleaningservice.spv.REFRESHPROCESS")
                    r.action = "velsadex.cleaningservice.spv.REFRESHPROCESS"
                    context.sendBroadcast(r)
                }
            }

            createNotification(context, type, title, content, id)
        } else {
            // With the app in front and unlocked, no notification is posted; logout shows its
            // message directly and the other commands are dropped.
            if (type == Cons.CMD_LOGOUT) {
                val i = Intent(context, DialogInfoLogoutActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                i.putExtra(Cons.TAG_TITLE, title)
                i.putExtra(Cons.TAG_CONTENT, content)
                context.startActivity(i)
            }
        }
    }

    /**
     * Returns true when the process is not at foreground importance, or when it is but the
     * keyguard is in restricted input mode. Example: app in front with the screen locked fails the
     * first check, then the keyguard branch gives true.
     */
    private fun showNotification(context: Context): Boolean {
        val aInfo = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(aInfo)

        return when {
            aInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND -> true
            else -> {
                val kgm = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                kgm.inKeyguardRestrictedInputMode()
            }
        }
    }

    /**
     * Logout opens LoginActivity and every other command opens MainActivity with position 0.
     */
    private fun createNotification(context: Context, command: String, title: String,
                                   content: String, id: Int) {
        var i: Intent

        when {
            command == Cons.CMD_LOGOUT -> {
                i = Intent(context, LoginActivity::class.java)
            }
            else -> {
                i = Intent(context, MainActivity::class.java)
                i.putExtra("position", 0)
            }
        }

        // The clear-task flags make the opened screen the only activity in a fresh task;
        // FLAG_ONE_SHOT lets the pending intent fire just once.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT)
        val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager

        if (notificationManager != null) {
            val builder = NotificationCompat.Builder(context, Cons.CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.ic_sapu_login_cleaning_service)
                    .setLights(Color.BLUE, 300, 100)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false)
                    .setChannelId(Cons.CHANNEL_ID)

            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
            // From Android O a notification needs an existing channel with this id to be shown; on
            // older versions the builder's priority and lights apply instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(Cons.CHANNEL_ID, "Velsadex CS", NotificationManager.IMPORTANCE_DEFAULT)

                notificationChannel.description = "Velsadex CS"
                notificationChannel.setShowBadge(true)
                notificationChannel.canShowBadge()
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.BLUE
                notificationChannel.enableVibration(true)
                notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)

                notificationManager.createNotificationChannel(notificationChannel)
            }

            // Posting with an id already on screen replaces that notification rather than adding
            // another.
            notificationManager.notify(id, builder.build())
        }
    }
}
