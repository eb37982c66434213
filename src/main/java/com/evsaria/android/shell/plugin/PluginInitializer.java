/*
 * Connects the saveu plugin updater to the app at start-up. registerCallbacks routes saveu's
 * requests through HttpClient. init installs every APK it finds in the plugin folder.
 */
package com.evsaria.android.shell.plugin;

import android.app.Application;
import android.content.Context;

import com.evsaria.common.utility.NetworkUtils;
import com.ss.android.saveu.DelegatingRequestHandler;
import com.ss.android.saveu.PluginInstaller;
import com.ss.android.saveu.RequestHandler;
import com.ss.android.socialbase.basenetwork.HttpClient;

import org.json.JSONObject;

import java.io.File;

/**
 * Start-up wiring of the plugin updater (saveu): its network requests go through the app's
 * HttpClient, bodies as given, and the plugin APKs in the plugin folder are installed.
 */
public class PluginInitializer {

    public static void init(Context context) {
        // listFiles returns null when the folder is missing or unreadable. Only names ending in
        // ".apk" are taken, and each is installed asynchronously under its file name.
        File[] apks = new File(PluginInstaller.getPluginDir()).listFiles((dir, name) -> name.endsWith(".apk"));
        if (apks != null) {
            for (File apk : apks) {
                PluginInstaller.installPluginAsync(context, apk.getName(), apk.getPath());
            }
        }
    }

    public static void registerCallbacks(Application application) {
        // Sets the delegate on the shared DelegatingRequestHandler, which replaces any earlier
        // delegate.
        DelegatingRequestHandler.getInstance().setDelegate(new AppRequestHandler());
    }

    private static class AppRequestHandler implements RequestHandler {
        @Override
        public String fetchString(String url, boolean switchHost) {
            // Any failure turns into null for the caller instead of an exception.
            try {
                return HttpClient.with(url).doGet();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String sendRequest(int type, String url, byte[] content, NetworkUtils.CompressType ct,
                                  String contentType) throws Exception {
            // Unlike fetchString, this method lets failures propagate, since it declares throws
            // Exception.
            return HttpClient.with(url).body(content).contentType(contentType).doPost();
        }

        @Override
        public boolean checkResponse(JSONObject obj) {
            // A response passes only when its message field is exactly "success"; a missing field
            // reads as an empty string and fails.
            return "success".equals(obj.optString("message"));
        }
    }
}
