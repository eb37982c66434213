package com.evsaria.android.shell;

import android.webkit.RoboCookieManager;
import android.webkit.ValueCallback;

import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's CookieManager made safe to share between threads, as a device's is: Robolectric's
 * keeps its cookies in a plain list, and the app's requests on several threads at once store
 * cookies in it together, which breaks the list.
 */
public class HostCookieManager extends RoboCookieManager {
    /** Makes this the CookieManager the app gets, before the app's start uses one. */
    static void install() {
        ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new HostCookieManager());
    }

    @Override
    public synchronized void setCookie(String url, String value) {
        super.setCookie(url, value);
    }

    @Override
    public synchronized void setCookie(String url, String value, ValueCallback<Boolean> callback) {
        super.setCookie(url, value, callback);
    }

    @Override
    public synchronized String getCookie(String url) {
        return super.getCookie(url);
    }

    @Override
    public synchronized String getCookie(String url, boolean privateBrowsing) {
        return super.getCookie(url, privateBrowsing);
    }

    @Override
    public synchronized void removeAllCookies(ValueCallback<Boolean> callback) {
        super.removeAllCookies(callback);
    }

    @Override
    public synchronized void removeSessionCookies(ValueCallback<Boolean> callback) {
        super.removeSessionCookies(callback);
    }

    @Override
    public synchronized void removeAllCookie() {
        super.removeAllCookie();
    }

    @Override
    public synchronized void removeSessionCookie() {
        super.removeSessionCookie();
    }

    @Override
    public synchronized void removeExpiredCookie() {
        super.removeExpiredCookie();
    }

    @Override
    public synchronized boolean hasCookies() {
        return super.hasCookies();
    }

    @Override
    public synchronized boolean hasCookies(boolean privateBrowsing) {
        return super.hasCookies(privateBrowsing);
    }
}
