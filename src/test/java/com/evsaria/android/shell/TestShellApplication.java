package com.evsaria.android.shell;

import com.evsaria.standin.StandInRule;
import com.facebook.soloader.SoLoader;

/**
 * The app as Robolectric starts it (Robolectric picks "Test" + the manifest's Application class).
 * Before the app's own start: a fresh stand-in server is up and the app's hosts point at it
 * (Robolectric makes the Application before a test's rules run); the host's CookieManager is safe
 * between threads; and Fresco's SoLoader is in test mode, since the host has no native library
 * folder, which SoLoader reads at init and fails on, leaving drawee views uninitialised.
 */
public class TestShellApplication extends ShellApplication {
    @Override
    public void onCreate() {
        StandInRule.startServer();
        HostCookieManager.install();
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
