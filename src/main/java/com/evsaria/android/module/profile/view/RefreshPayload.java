package com.evsaria.android.module.profile.view;

/**
 * Wraps a result's extra payload on its way to the profile list: whether the result had a payload
 * of its own, that payload, and whether the list is to be cleared (a refresh) before the page is
 * added.
 */
public class RefreshPayload {
    private final boolean hasPayload;
    private final Object payload;
    private final boolean clear;

    public RefreshPayload(boolean hasPayload, Object payload, boolean clear) {
        this.hasPayload = hasPayload;
        this.payload = payload;
        this.clear = clear;
    }

    public boolean hasPayload() {
        return hasPayload;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean isClear() {
        return clear;
    }
}
