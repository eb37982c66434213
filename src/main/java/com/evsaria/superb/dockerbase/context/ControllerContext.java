/*
 * Android Context wrapper that scans its Fragment, and an Activity when one is set, for
 * implemented interfaces that extend Controller, and serves those owners by interface class. The
 * scan runs once in the constructor, so controllers added later must go through
 * registerController. getController looks an interface up by exact class, and getActivity resolves
 * the host Activity by falling back through its possible sources.
 */
package com.evsaria.superb.dockerbase.context;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ControllerContext extends ContextWrapper {
    private static final String TAG = ControllerContext.class.getSimpleName();

    /**
     * Keyed by the Controller interface rather than the owner's class; a second registration under
     * the same interface replaces the first.
     */
    private final Map<Class, Object> controllers   = new HashMap<>();
    private       Activity           activity;
    private       Fragment           fragment;

    /**
     * Leaves the Activity unset, so getActivity has to obtain it from the fragment or the base
     * context.
     */
    public ControllerContext(Context base, Fragment fragment) {
        this(base, null, fragment);
    }

    private ControllerContext(Context base, Activity a, Fragment f) {
        super(base);
        this.activity = a;
        this.fragment = f;
        // The activity is scanned before the fragment, so if both implement the same Controller
        // interface, the fragment's entry replaces the activity's.
        if (activity != null) {
            registerControllers(activity);
        }
        if (fragment != null) {
            registerControllers(fragment);
        }
    }

    /**
     * Walks from the owner's class up through every superclass, offering each interface that a
     * class declares directly; interfaces that those interfaces extend are not walked. Example: a
     * fragment implementing FooController and View.OnClickListener offers both, and
     * registerController keeps only FooController.
     */
    private void registerControllers(Object owner) {
        if (owner != null) {
            Class cls = owner.getClass();
            do {
                Class[] interfaces = cls.getInterfaces();
                for (Class intf : interfaces) {
                    registerController(intf, owner);
                }
                cls = cls.getSuperclass();
            } while (cls != null);
        }
    }

    /**
     * The key must be the registered interface itself; a null class, or one never registered,
     * yields null.
     */
    public <T extends Controller> T getController(Class<T> controllerClass) {
        T controller = null;
        try {
            controller = controllerClass == null ? null : (T) controllers.get(controllerClass);
        } catch (Exception e) {
            Log.e(TAG, "failed to find controller class: " + controllerClass);
        }
        return controller;
    }

    /**
     * Stores the pair only when both are non-null, the object is an instance of the class, and the
     * class is Controller or extends it; anything else is silently ignored.
     */
    public void registerController(Class<?> controllerClass, Object controller) {
        if (controllerClass != null &&
                controller != null &&
                controllerClass.isAssignableFrom(controller.getClass()) &&
                Controller.class.isAssignableFrom(controllerClass))
        {
            controllers.put(controllerClass, controller);
        }
    }

    /**
     * Falls back in order: the stored Activity, then the fragment's host Activity (null while the
     * fragment is detached), then the base context only if it is itself an Activity, otherwise
     * null.
     */
    public Activity getActivity() {
        Activity ret;
        if (this.activity != null) {
            ret = this.activity;
        } else if (this.fragment != null) {
            ret = fragment.getActivity();
        } else {
            Context baseContext = getBaseContext();
            ret = baseContext instanceof Activity ? (Activity) baseContext : null;
        }
        return ret;
    }
}
