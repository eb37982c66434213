package com.evsaria.android.m_account.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the view a presenter reports to, and a main-thread handler to report on.
 */
public class AccountHandler<V extends HandlerPayload> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private V data;

    public V getData() {
        return data;
    }

    public void setData(V data) {
        this.data = data;
    }

    public void attachView(V view) {
        setData(view);
    }

    public V getLoginCallback() {
        return data;
    }

    public Handler getHandler() {
        return handler;
    }

    public void release() {
        data = null;
        handler.removeCallbacksAndMessages(null);
    }
}
