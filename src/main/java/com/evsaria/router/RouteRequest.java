/*
 * Collects extras through chained setters that all write into one Bundle and return this, then
 * turns the output URL of its RouteIntent into an Intent through Router's route table and starts
 * it. The withValue, addParam, withBundle, navigate and go methods pass straight to withParam,
 * withParams or open. Nothing is resolved until buildIntent, so a rewrite of the output URL made
 * before then decides the target.
 */
package com.evsaria.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One jump being built: its URL and the extras the target activity gets. The query parameters of
 * the URL become extras too (numbers as longs).
 */
public class RouteRequest {
    private final Context context;
    private final RouteIntent routeIntent;
    private final Bundle extras = new Bundle();

    RouteRequest(Context context, String url) {
        this.context = context;
        this.routeIntent = new RouteIntent(url);
    }

    public RouteRequest withParam(String key, String value) {
        // A later call with the same key replaces the earlier value, whatever its type.
        extras.putString(key, value);
        return this;
    }

    public RouteRequest withParam(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public RouteRequest withParam(String key, long value) {
        extras.putLong(key, value);
        return this;
    }

    public RouteRequest withParam(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public RouteRequest withParam(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    public RouteRequest withParam(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    public RouteRequest withParam(String key, Bundle value) {
        extras.putBundle(key, value);
        return this;
    }

    public RouteRequest withValue(String key, Serializable value) {
        return withParam(key, value);
    }

    public RouteRequest withValue(String key, boolean value) {
        return withParam(key, value);
    }

    public RouteRequest withValue(String key, Parcelable value) {
        return withParam(key, value);
    }

    public RouteRequest addParam(String key, Serializable value) {
        return withParam(key, value);
    }

    public RouteRequest addParam(String key, int value) {
        return withParam(key, value);
    }

    public RouteRequest addParam(String key, Bundle value) {
        return withParam(key, value);
    }

    public RouteRequest withParams(Bundle bundle) {
        if (bundle != null) {
            // putAll overwrites extras set earlier under the same keys.
            extras.putAll(bundle);
        }
        return this;
    }

    public RouteRequest withBundle(Bundle bundle) {
        return withParams(bundle);
    }

    /**
     * The intent for the route's activity, or null when the URL names no known route.
     */
    public Intent buildIntent() {
        // The output URL, not the origin one, is both resolved and set as the data, so a rewrite
        // changes both the target and the URI the activity sees.
        String url = routeIntent.getOutputUrl();
        String target = Router.resolve(url);
        if (target == null) {
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(context, target);
        intent.setData(Uri.parse(url));
        // Runs before putExtras, so an extra set here under the same key as a query parameter
        // replaces it.
        Router.putQueryParams(intent);
        intent.putExtras(extras);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity
        // context, such as the application context Router.init keeps.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Starts the route's activity; false when the URL names no known route.
     */
    public boolean open() {
        Intent intent = buildIntent();
        if (intent == null) {
            return false;
        }
        // startActivity throws ActivityNotFoundException when the resolved class is not a declared
        // activity; it is not caught here.
        context.startActivity(intent);
        return true;
    }

    /**
     * Starts the route's activity for a result when the context is an activity.
     */
    public boolean open(int requestCode) {
        Intent intent = buildIntent();
        if (intent == null) {
            return false;
        }
        // From any other context no result can come back: the activity is started plainly, with
        // the new-task flag from buildIntent, and requestCode is dropped.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        return true;
    }

    public boolean navigate() {
        return open();
    }

    public boolean go() {
        return open();
    }
}
