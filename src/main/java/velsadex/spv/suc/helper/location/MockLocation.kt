/*
 * Answers two questions: whether the device's mock-location setting is on, and which running apps
 * request the mock-location permission. getListOfFakeLocationApps starts from getRunningApps,
 * which gathers packages from running processes, tasks and services. That list is de-duplicated
 * and, when asked, cleared of system packages through isSystemPackage. The result is then filtered
 * with hasAppPermission. Lookups that fail print a stack trace and count as false instead of
 * propagating.
 */
package velsadex.spv.suc.helper.location

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.Settings

object MockLocation {
    fun isMockLocationOn(context: Context): Boolean {
        var isMock: String
        try {
            // Any exception while reading the setting turns into "0", which reports mock location
            // as off. Only the exact value "0" counts as off.
            isMock = Settings.Secure.getString(context.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION)
        } catch (e: Exception) {
            e.printStackTrace()
            isMock = "0"
        }

        return isMock != "0"
    }

    fun getListOfFakeLocationApps(context: Context): MutableList<String> {
        val runningApps = getRunningApps(context, false)
        // Walking backwards means removeAt never shifts an index that has not been visited yet.
        var i = runningApps.size - 1
        while (i >= 0) {
            // This checks permissions requested in the app's manifest, not whether they were
            // granted.
            if (!hasAppPermission(context, runningApps[i], "android.permission.ACCESS_MOCK_LOCATION")) {
                runningApps.removeAt(i)
            }
            i--
        }
        return runningApps
    }

    fun getRunningApps(context: Context, includeSystem: Boolean): MutableList<String> {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningApps = ArrayList<String>()
        val procInfos = am.runningAppProcesses
        // A process can host several packages, and every one of them is added.
        for (i in procInfos.indices) {
            for (j in procInfos[i].pkgList.indices) {
                runningApps.add(procInfos[i].pkgList[j])
            }
        }

        try {
            // Any exception here is printed, and the list goes on without task packages, while
            // process and service packages are still collected.
            val taskList = am.getRunningTasks(1000)
            for (i in taskList.indices) {
                runningApps.add(taskList[i].topActivity!!.packageName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val serviceList = am.getRunningServices(1000)
        for (i in serviceList.indices) {
            runningApps.add(serviceList[i].service!!.packageName)
        }
        // Remove duplicates
        val noDupesList = ArrayList<String>(HashSet(runningApps))

        if (!includeSystem) {
            var i = noDupesList.size - 1
            while (i >= 0) {
                if (isSystemPackage(context, noDupesList[i])) {
                    noDupesList.removeAt(i)
                }
                i--
            }
        }
        return noDupesList
    }

    fun isSystemPackage(context: Context, app: String): Boolean {
        val pm = context.packageManager
        try {
            val packageInfo = pm.getPackageInfo(app, 0)
            // This tests the FLAG_SYSTEM bit. A package that cannot be found falls through to
            // false, so it is kept as non-system.
            return packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return false
    }

    fun hasAppPermission(context: Context, app: String, permission: String): Boolean {
        var returnVal = false
        val pm = context.packageManager
        try {
            val packageInfo = pm.getPackageInfo(app, PackageManager.GET_PERMISSIONS)
            // requestedPermissions is null when the app declares no permissions, and that case
            // returns false.
            if (packageInfo.requestedPermissions != null) {
                val permissions = packageInfo.requestedPermissions
                for (i in permissions.indices) {
                    if (permissions[i] == permission) {
                        returnVal = true
                        break
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return returnVal
    }
}
