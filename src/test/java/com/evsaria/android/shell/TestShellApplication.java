package com.evsaria.android.shell;

import com.evsaria.standin.StandInRule;
import com.facebook.soloader.SoLoader;
import com.ss.android.socialbase.launcher.a.Launcher;

import java.lang.reflect.Field;

/**
 * The app as Robolectric starts it (Robolectric picks "Test" + the manifest's Application class).
 * Before the app's own start: a fresh stand-in server is up and the app's hosts point at it
 * (Robolectric makes the Application before a test's rules run); the host's CookieManager is safe
 * between threads; the start's task launcher is a new one, as in a new process (the host runs
 * each test's app in one process, and a kept launcher would dispatch every earlier app's tasks
 * again at this app's start, racing its own); and Fresco's SoLoader is in test mode, since the
 * host has no native library folder, which SoLoader reads at init and fails on, leaving drawee
 * views uninitialised.
 */
public class TestShellApplication extends ShellApplication {
    @Override
    public void onCreate() {
        try {
            Field launcher = Launcher.class.getDeclaredField("instance");
            launcher.setAccessible(true);
            launcher.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        StandInRule.startServer();
        HostCookieManager.install();
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
