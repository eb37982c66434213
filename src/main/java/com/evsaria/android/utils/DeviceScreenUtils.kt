/*
 * Guesses whether the screen has a notch by lowercasing the build brand and running one
 * brand-specific probe, and reports the top and bottom edges of an activity's visible window
 * frame. Most probes look up vendor classes through reflection and turn any exception into false.
 * An unlisted brand, or a probe that fails, reads as no notch.
 */
package com.evsaria.android.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import java.lang.reflect.Method
import java.util.Locale

object DeviceScreenUtils {

    fun getBrand(): String {
        return Build.BRAND
    }

    //检测是否有刘海屏
    fun hasNotch(context: Context): Boolean {
        // The brand is lowercased before matching, so "HONOR" and "honor" both reach the Huawei
        // probe.
        val barnd = getBrand().lowercase(Locale.getDefault())
        return when {
            TextUtils.equals(barnd, "huawei") || TextUtils.equals(barnd, "honor") ->
                hasHuaweiNotch(context)
            TextUtils.equals(barnd, "oppo") ->
                hasOppoNotch(context)
            TextUtils.equals(barnd, "vivo") ->
                hasVivoNotch(context)
            TextUtils.equals(barnd, "smartian") ->
                hasSmartisanNotch(context)
            TextUtils.equals(barnd, "xiaomi") ->
                hasXiaomiNotch(context)
            else -> false
        }
    }

    //小米刘海屏判断
    @SuppressLint("PrivateApi")
    private fun hasXiaomiNotch(context: Context): Boolean {
        return try {
            val clazz = Class.forName("ro.miui.notch")
            val method: Method = clazz.getMethod("get", String::class.java, Int::class.javaPrimitiveType)

            method.invoke(clazz, 0) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    //锤子刘海屏判断
    private fun hasSmartisanNotch(context: Context): Boolean {
        return try {
            val clazz = context.classLoader.loadClass("smartisanos.api.DisplayUtilsSmt")
            val method: Method = clazz.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)

            method.invoke(clazz, 1) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    //OPPO刘海屏判断
    private fun hasOppoNotch(context: Context): Boolean {
        // This check queries a system feature flag instead of using reflection, so it needs no
        // exception handling.
        return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    //华为刘海屏判断
    private fun hasHuaweiNotch(context: Context): Boolean {
        return try {
            val clazz = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val method: Method = clazz.getMethod("hasNotchInScreen")
            // The method is called with no arguments, and its Boolean result is the answer.
            method.invoke(clazz) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    //vivo刘海屏判断
    @SuppressLint("PrivateApi")
    private fun hasVivoNotch(context: Context): Boolean {
        return try {
            val clazz = context.classLoader.loadClass("android.util.FtFeature")
            val method: Method = clazz.getMethod("isFeatureSupport")
            method.invoke(clazz, arrayOf(0x00000020)) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * With an activity, this is the bottom of the window's visible display frame, which can sit
     * above the screen bottom when something such as the soft keyboard covers part of the window.
     * Without an activity it falls back to the full display height from system resources.
     */
    fun getVisibleBottom(activity: Activity?): Int {
        return if (activity != null) {
            val rect = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(rect)
            rect.bottom
        } else {
            Resources.getSystem().displayMetrics.heightPixels
        }
    }

    /**
     * Without an activity there is no frame to measure, so the visible area is assumed to start at
     * the top edge.
     */
    fun getVisibleTop(activity: Activity?): Int {
        return if (activity != null) {
            val rect = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(rect)
            rect.top
        } else {
            0
        }
    }
}
