package velsadex.spv.suc

import android.app.Application
import io.realm.Realm

/**
 * Opens Realm for the whole process before any screen reads the session.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
    }
}
