/*
 * Keeps the app's small persisted settings in one private SharedPreferences file: the push token,
 * the last user id, the last sync time, syncing and refresh flags, and an expiry flag and date.
 * The companion hands out one shared instance, built on the first call to either with overload,
 * and every other caller reads and writes through it. Each getter reads its key on demand with a
 * fixed default. Each setter opens a new editor and calls apply, so later reads see the value at
 * once while the disk write happens in the background.
 */
package velsadex.spv.suc.db

import android.content.Context
import android.content.SharedPreferences
import android.support.v4.app.Fragment

class DBS private constructor(ctx: Context) {

    private var pref: SharedPreferences
    /**
     * Overwritten by every setter, so it only ever holds the editor of the most recent write.
     */
    private var editor: SharedPreferences.Editor? = null
    companion object {
        private var instance: DBS? = null
        private var PREF_NAME: String = "velsadex-csspv"
        private var PREF_FCMID: String = "fcmid"
        private var PREF_ID: String = "userid"
        private var PREF_LAST_SYNC: String = "last_sync"
        private var PREF_SYNCING : String = "syncing"
        private var PREF_REFRESH_PROCESS_STATE: String = "refresh_process"
        private var PREF_REFRESH_DONE_STATE: String = "refresh_done"
        private var PREF_EXPIRED_DATE: String = "expired_at"
        private var PREF_EXPIRED_STATE: String = "expired_status"
        /**
         * Needs a fragment with a context, since a null context throws here; once an instance
         * exists the fragment is not consulted at all.
         */
        fun with(fragment: Fragment): DBS {
            instance =
                if (instance == null) DBS(fragment.context!!)
                else instance
            return instance as DBS
        }
        /**
         * Later calls return the instance built from the first context and ignore the one passed
         * in.
         */
        fun with(context: Context): DBS {
            instance =
                    if (instance == null) DBS(context)
                    else instance
            return instance as DBS
        }
    }
    /**
     * Returns the four-character string "null", not a Kotlin null, when no token has been saved
     * yet.
     */
    val fcmId: String?
        get() = pref.getString(PREF_FCMID, "null")
    val isSyncing : Boolean?
        get() = pref.getBoolean(PREF_SYNCING, false)
    fun setSyncing(state: Boolean?){
        editor = pref.edit()
        // A null state throws here before anything is written, and the same holds for the other
        // Boolean? setters.
        editor!!.putBoolean(PREF_SYNCING,state!!)
        editor!!.apply()
    }
    val isExpired : Boolean
        get() = pref.getBoolean(PREF_EXPIRED_STATE, false)
    fun setExpired(state: Boolean){
        editor = pref.edit()
        editor!!.putBoolean(PREF_EXPIRED_STATE,state)
        editor!!.apply()
    }
    val isRefreshProcess : Boolean?
        get() = pref.getBoolean(PREF_REFRESH_PROCESS_STATE, false)
    fun setRefreshProcess(state: Boolean?){
        editor = pref.edit()
        editor!!.putBoolean(PREF_REFRESH_PROCESS_STATE,state!!)
        editor!!.apply()
    }
    val isRefreshDone : Boolean?
        get() = pref.getBoolean(PREF_REFRESH_DONE_STATE, false)
    fun setRefreshDone(state: Boolean?){
        editor = pref.edit()
        editor!!.putBoolean(PREF_REFRESH_DONE_STATE,state!!)
        editor!!.apply()
    }
    val expiredDate : String?
        get() = pref.getString(PREF_EXPIRED_DATE, "")
    fun setExpiredDate(id: String?){
        editor = pref.edit()
        editor!!.putString(PREF_EXPIRED_DATE, id)
        editor!!.apply()
    }
    val lastId: String?
        get() = pref.getString(PREF_ID,"")
    val lastSync:String?
        get() = pref.getString(PREF_LAST_SYNC,"")


    fun setLastSync(date:String?){
        editor = pref.edit()
        editor!!.putString(PREF_LAST_SYNC, date)
        editor!!.apply()
    }

    fun saveFcmId(fcmId: String?) {
        editor = pref.edit()
        editor!!.putString(PREF_FCMID, fcmId)
        editor!!.apply()
    }

    fun saveLastId(id: String?) {
        editor = pref.edit()
        editor!!.putString(PREF_ID, id)
        editor!!.apply()
    }

    init {
        pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }
}
