/*
 * Wraps an Android Context and also acts as a lookup table from interface type to the activity or
 * fragment that implements it. At construction it walks each host's class chain. It registers the
 * host under every directly declared interface that extends BaseBinder. getController then returns
 * that host cast to the requested interface, or null when nothing is registered under it.
 * getActivity prefers the stored activity and otherwise asks the fragment.
 */
package com.evsaria.android.detail.action;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.evsaria.android.i_detail.BaseBinder;

import java.util.HashMap;
import java.util.Map;

public class ControllerContext extends ContextWrapper {

    /**
     * Keyed by interface class; a later put with the same key replaces the earlier host.
     */
    private final Map<Class, Object> controllers;

    private FragmentActivity activity;
    private Fragment fragment;

    private static final String tag = ControllerContext.class.getSimpleName();

    private ControllerContext(Context base, FragmentActivity activity, Fragment fragment) {
        super(base);
        controllers = new HashMap<>();

        this.activity = activity;
        this.fragment = fragment;

        if (this.activity != null) {
            registerControllers(this.activity);
        }
        // Registering the fragment after the activity means the fragment wins whenever both
        // implement the same interface.
        if (this.fragment != null) {
            registerControllers(this.fragment);
        }
    }

    /**
     * With a null activity only the fragment is scanned, and getActivity resolves through the
     * fragment.
     */
    public ControllerContext(Context base, Fragment fragment) {
        this(base, null, fragment);
    }

    private void registerControllers(Object context) {
        if (context == null) {
            return;
        }
        // Visits the class, then each superclass up to Object. Only interfaces declared directly
        // on each class are taken, so an interface reached solely through another interface is not
        // registered.
        for (Class<?> cls = context.getClass(); ; ) {
            Class<?>[] nextInterfaces = cls.getInterfaces();
            for (Class<?> nextInterface : nextInterfaces) {
                putController((Class) nextInterface, context);
            }
            cls = cls.getSuperclass();
            if (cls == null) {
                return;
            }
        }
    }

    public void putController(Class key, Object controller) {
        // Keys that are not BaseBinder or a subtype of it are ignored, and so is a null
        // controller.
        if (controller == null || !BaseBinder.class.isAssignableFrom(key)) {
            return;
        }

        controllers.put(key, controller);
    }

    public <T extends BaseBinder> T getController(Class<T> key) {
        T controller = null;
        try {
            controller = key == null ? null : (T) controllers.get(key);
        } catch (Exception ignored) {
            Log.e(tag, "failed to find controller class: " + key);
        }
        return controller;
    }

    public FragmentActivity getActivity() {
        return activity != null ? activity : (fragment != null ? fragment.getActivity() : null);
    }
}
