/*
 * Rewrites a route by looking up a key taken from its origin URL in a rule map. rewriteIntent
 * stores the matching URL as the route's output URL, and handleRoute navigates to that output URL.
 */
package com.evsaria.router.rewrite;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.router.RouteIntent;
import com.evsaria.router.utils.Logger2;
import com.evsaria.router.utils.UrlUtils;

import java.util.Collections;
import java.util.Map;

public class RewriteManager implements RewriteHandler {
    /**
     * Stays null until setRewriteRules is called, and rewriteIntent returns false in that state.
     */
    private Map<String,String> rewriteRules = null;
    private Object lock = new Object();


    public void setRewriteRules(Map<String,String> config) {
        synchronized (lock) {
            if (config == null) {
                rewriteRules = Collections.EMPTY_MAP;
            } else {
                // The map is kept by reference, so later changes made by the caller affect
                // lookups.
                rewriteRules = config;
            }
        }
    }


    @Override
    public boolean handleRoute(Context context, RouteIntent routeIntent) {
        Logger2.log("RewriteManager#RouteIntent-originUrl: " + routeIntent.getOriginUrl());
        Logger2.log("RewriteManager#RouteIntent-outputUrl: " + routeIntent.getOutputUrl());
        // Starts a fresh jump to the rewritten URL. Returning true reports the event as
        // intercepted.
        new RouteIntent.Builder(routeIntent.getOutputUrl()).navigate();
        return true;
    }

    @Override
    public boolean rewriteIntent(RouteIntent routeIntent) {
        String urlInput = routeIntent.getOriginUrl();
        if(TextUtils.isEmpty(urlInput)) {
            return false;
        }
        String keyInput = UrlUtils.extractKey(urlInput);
        if(TextUtils.isEmpty(keyInput)) {
            return false;
        }
        if(rewriteRules == null || rewriteRules.size() == 0) {
            return false;
        }
        String urlOutput = rewriteRules.get(keyInput);
        if(TextUtils.isEmpty(urlOutput)) {
            return false;
        }else{
            routeIntent.setOutputUrl(urlOutput);
        }
        return true;
    }
}
