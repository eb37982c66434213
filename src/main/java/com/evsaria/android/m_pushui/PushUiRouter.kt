/*
 * Turns a push schema string into in-app navigation and returns a status code. It returns 3 for a
 * null activity, 1 for a scheme other than "bds", 4 for any exception, and 0 once a route is
 * opened. A "bds" URI with source "push" also notifies PushService, logs a click_push_ event and
 * passes a log bundle to the route. Any other "bds" URI logs click_schema_ and opens the route
 * with no extra data.
 */
package com.evsaria.android.m_pushui

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.evsaria.android.i_push.PushService
import com.evsaria.android.shell.analytics.AnalyticsEvent
import com.evsaria.ies.servicemanager.ServiceLocator
import com.evsaria.router.Router

class PushUiRouter {
    companion object {
        fun handleBdsUri(activity : Activity?, pushId : Long, schema : String?, uid : String?) : Int {
            if (activity == null) {
                return 3
            }
            // Any exception raised while parsing, logging or routing is caught and returned as 4.
            try {
                var uri = Uri.parse(schema)
                if (uri.scheme == "bds") {
                    var source = uri.getQueryParameter("source")
                    // Only source "push" takes the push branch; a missing or different source
                    // falls through to the generic schema route below.
                    if (source != null) {
                        when (source) {
                            "push" -> {
                                // If the service lookup gives null, the push notification is
                                // skipped, but logging and routing still happen.
                                var pushSdkService: PushService? = ServiceLocator.create(PushService::class.java)
                                pushSdkService?.sendPushMessage(activity, pushId, true, null, null)
                                val pushEvent = AnalyticsEvent.EventBuilder.newBuilder("launch_log")
                                pushEvent.put("gd_label", "click_push_")
                                pushEvent.send()
                                // The child bundle holds enter_from, source and push_id. It is
                                // wrapped in an outer bundle under "__bundle_app_log_key_", and
                                // the route param uses the same key, so the receiver gets a bundle
                                // inside a bundle.
                                val appLogExtarParamsBundle = Bundle()
                                val appLogExtarParamsChildBundle = Bundle()
                                appLogExtarParamsChildBundle.putString("enter_from", "push")
                                appLogExtarParamsChildBundle.putString("source", "cell")
                                appLogExtarParamsChildBundle.putString("push_id", pushId.toString())
                                appLogExtarParamsBundle.putBundle("__bundle_app_log_key_", appLogExtarParamsChildBundle)
                                Router.buildRoute(activity, uri.schemeSpecificPart)
                                    .withParam("__bundle_app_log_key_", appLogExtarParamsBundle)
                                    .open()
                                return 0
                            }
                        }
                    }

                    val schemaEvent = AnalyticsEvent.EventBuilder.newBuilder("launch_log")
                    schemaEvent.put("gd_label", "click_schema_")
                    schemaEvent.send()
                    Router.buildRoute(activity, uri.schemeSpecificPart).open()
                    return 0
                } else {
                    return 1
                }
            } catch (e: Exception) {
                return 4
            }
        }
    }
}
