package velsadex.spv.suc.helper.util

import android.util.Log

/**
 * Debug logging under Cons.TAG: plain messages, key/value pairs and the API call being made.
 */
object See {
    fun log(msg: String?) {
        Log.d(Cons.TAG, "$msg")
    }

    fun log(key: String?, value: String?) {
        Log.d(Cons.TAG, "$key =>> $value")
    }

    fun logApi(name: String?) {
        Log.d(Cons.TAG, "api =>> $name")
    }

    fun logApi(name: String?, value: String?) {
        Log.d(Cons.TAG, "api =>> $name : $value")
    }
}
