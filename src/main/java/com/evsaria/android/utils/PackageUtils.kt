/*
 * Reports whether a package is installed by asking the PackageManager for its info. The not-found
 * exception thrown for unknown names becomes false.
 */
package com.evsaria.android.utils

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {

    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }
}
