/*
 * Runs an HTTP monitor server on the port read from HttpMonitorConfig and restarts it when the
 * stored port setting changes. onCreate runs restartMonitor once, then registers a content
 * observer on the shared provider's port uri whose onChange calls restartMonitor again. onDestroy
 * stops the server, unregisters the observer and clears the static port, so a later instance
 * starts its server again. Intents and handler messages are ignored.
 */
package com.ss.android.http;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Looper;
import android.os.Message;

import com.ss.android.message.MessageComponent;
import com.ss.android.pushmanager.setting.PushMultiProcessSharedProvider;
import com.evsaria.common.utility.Logger;
import com.evsaria.common.utility.collection.WeakHandler;

public class HttpMonitorService implements MessageComponent, WeakHandler.IHandler {

    private Context context;
    private HttpServer httpServer;
    /**
     * Static, so the last port is shared by all instances. Cleared on destroy, so an instance
     * created afterwards starts its server.
     */
    private static volatile int monitorPort = 0;

    final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);

    /**
     * Built on the WeakHandler, which uses the main looper, so setting changes are handled on the
     * main thread.
     */
    private ContentObserver portObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            if (Logger.debug()) {
                Logger.d("PushService", "BUNDLE_FROM_ALLOW_HTTP_MONITOR_CHANGE");
            }
            restartMonitor();
        }
    };

    @Override
    public void onCreate(Context context) {
        // The application context is kept rather than the caller's; onDestroy also uses this
        // field, so onCreate must run before it.
        this.context = context.getApplicationContext();
        restartMonitor();
        this.context.getContentResolver().registerContentObserver(
                PushMultiProcessSharedProvider.getContentUri(context, "http_monitor_port", "integer"), true, portObserver);
    }


    @Override
    public void onHandleIntent(Intent intent) {

    }

    @Override
    public void onDestroy() {
        if (httpServer != null
                && httpServer.isAlive()) {
            try {
                httpServer.stop();
            } catch (Throwable throwable) {
            }
        }
        context.getContentResolver().unregisterContentObserver(portObserver);
        monitorPort = 0;
    }


    @Override
    public void handleMsg(Message msg) {

    }

    private void restartMonitor() {
        try {
            int currentPort = HttpMonitorConfig.of(context).getPort();
            // Only a port change does anything, and the enabled flag is read only then. Example:
            // with the static port at 8080 and config 8080 nothing happens; after onDestroy resets
            // it to 0, config 8080 starts the server again. A config port of 0 on a fresh start
            // also does nothing.
            if (currentPort != monitorPort) {
                // The port is recorded before the server is created, so if creating or starting it
                // fails, the same port is not tried again until it changes or onDestroy clears it.
                monitorPort = currentPort;

                if (Logger.debug()) {
                    Logger.d("HttpMonitorServer", "sMonitorPort = " + monitorPort);
                }
                // The old server is stopped even when the config is now disabled, so a port change
                // while disabled leaves no server running.
                if (httpServer != null
                        && httpServer.isAlive()) {
                    try {
                        httpServer.stop();
                    } catch (Throwable throwable) {
                    }
                }

                if (HttpMonitorConfig.of(context).isEnabled()) {
                    httpServer = new HttpServer(context, monitorPort);
                    httpServer.addListener(new NanoHTTPD.r() {
                    });
                    if (!httpServer.isAlive()) {
                        try {
                            httpServer.start();
                        } catch (Throwable th) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
