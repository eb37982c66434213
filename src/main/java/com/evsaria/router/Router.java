package com.evsaria.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evsaria.router.utils.Logger2;
import com.evsaria.router.utils.UrlUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens activities by URL. Routes come from the generated mapping class; a URL resolves when it
 * has no scheme ("//user/login") or a registered one ("bds://user/login").
 */
public class Router {
    private static final String MAPPING = "com.evsaria.router.mapping.SmartRouter$$Mapping";
    private static final String EXTRA_ROUTED = "__router_intent";
    private static final Map<String, String> routes = new ConcurrentHashMap<>();
    private static final Set<String> schemes = ConcurrentHashMap.newKeySet();
    private static volatile Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ((IMappingInitializer) Class.forName(MAPPING).newInstance()).init(routes);
        } catch (Exception e) {
            Logger2.warn("no route mapping: " + e);
        }
    }

    public static void registerScheme(String scheme) {
        schemes.add(scheme);
    }

    static Context getContext() {
        return appContext;
    }

    /**
     * The activity class name the URL routes to, or null.
     */
    public static String resolve(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme != null && !schemes.contains(scheme)) {
            return null;
        }
        String key = UrlUtils.extractKey(url);
        return key == null ? null : routes.get(key);
    }

    public static RouteRequest build(Context context, String url) {
        return new RouteRequest(context, url);
    }

    public static RouteRequest buildRoute(Context context, String url) {
        return build(context, url);
    }

    public static RouteRequest open(Context context, String url) {
        return build(context, url);
    }

    public static RouteRequest route(Context context, String url) {
        return build(context, url);
    }

    public static RouteRequest with(Context context, String url) {
        return build(context, url);
    }

    public static boolean isRouterIntent(Intent intent) {
        return intent.getBooleanExtra(EXTRA_ROUTED, false);
    }

    /**
     * Gives an intent that came from outside the router (a link, a notification) the query
     * parameters of its URL as extras, as a routed one has them.
     */
    public static Intent convertIntent(Intent intent) {
        putQueryParams(intent);
        return intent;
    }

    static void putQueryParams(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null && uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                // A number goes in as a long, as the pages read their ids (getLongExtra).
                if (value != null && value.matches("-?\\d{1,18}")) {
                    intent.putExtra(name, Long.parseLong(value));
                } else {
                    intent.putExtra(name, value);
                }
            }
        }
        intent.putExtra(EXTRA_ROUTED, true);
    }
}
