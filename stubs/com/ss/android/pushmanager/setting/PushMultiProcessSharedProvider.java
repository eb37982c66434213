/*
 * Stand-in for the push SDK's multi-process settings provider: values kept in one
 * SharedPreferences file, each with a content URI (content://<package>.push.settings/<key>/<type>)
 * whose observers are told when the value is put.
 */
package com.ss.android.pushmanager.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class PushMultiProcessSharedProvider {
    private static final String PREFS = "push_multi_process_config";

    public static Uri getContentUri(Context context, String key, String type) {
        return Uri.parse("content://" + context.getPackageName() + ".push.settings/" + key + "/" + type);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
        context.getContentResolver().notifyChange(getContentUri(context, key, "integer"), null);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
        context.getContentResolver().notifyChange(getContentUri(context, key, "boolean"), null);
    }
}
