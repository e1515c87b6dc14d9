/*
 * Receives push messages and turns the supported commands into app broadcasts. onNewToken stores
 * each new token through DBS. onMessageReceived reads the command from the message data and picks
 * one of three handlers. Each handler passes the data to createNotification with a fixed id, and
 * createNotification sends an explicit broadcast to NotificationReceiver.
 */
package velsadex.spv.suc.fcm

import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import velsadex.spv.suc.db.DBS
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.helper.util.See
import velsadex.spv.suc.service.receiver.NotificationReceiver

class FirebaseMsgService  : FirebaseMessagingService() {
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Log.d(Cons.TAG, "fcm token -> $token")
        DBS.with(applicationContext).saveFcmId(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        try {
            // A message without a command entry fails this cast and lands in the catch below, so
            // it is dropped silently.
            val cmd = remoteMessage!!.data.get(Cons.TAG_COMMAND) as String
            See.log("ada notifikasi", cmd)
            See.log("notifikasi", remoteMessage.data.toString())
            // The logout match is case-sensitive, while the done and process matches below ignore
            // case; any other command is ignored.
            if (cmd == Cons.CMD_LOGOUT) {
                logout(remoteMessage.data)
            } else {
                if (cmd.equals(Cons.CMD_DONE, true)) {
                    selesai(remoteMessage.data)
                } else {
                    if (cmd.equals(Cons.CMD_PROCESS, true)){
                        proses(remoteMessage.data);
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun logout(data: Map<String, String>) {
        createNotification(data,0)
    }
    private fun selesai(data: Map<String, String>) {
        createNotification(data,1)
    }
    private fun proses(data: Map<String, String>) {
        createNotification(data,2)
    }
    /**
     * The id travels as the TAG_ID extra: 0 for logout, 1 for done, 2 for process. Title and
     * content are copied as they are and arrive as null extras when the message lacks them.
     */
    private fun createNotification(data:Map<String,String>,id:Int) {
        var i = Intent(this, NotificationReceiver::class.java)
        i.putExtra(Cons.TAG_ID, id)
        i.putExtra(Cons.TAG_TYPE, data.get(Cons.TAG_COMMAND))
        i.putExtra(Cons.TAG_TITLE, data.get(Cons.TAG_TITLE))
        i.putExtra(Cons.TAG_CONTENT, data.get(Cons.TAG_CONTENT))
        i.action = "velsadex.csclient.NOTIF_INTENT"
        sendBroadcast(i)
    }

}
