package com.evsaria.android.shell;

import com.facebook.soloader.SoLoader;

/**
 * The app as Robolectric starts it (Robolectric picks "Test" + the manifest's Application class):
 * the host has no native library folder, which Fresco's SoLoader reads at init and fails on,
 * leaving drawee views uninitialised; SoLoader's test mode skips that folder.
 */
public class TestShellApplication extends ShellApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
