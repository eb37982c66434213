package com.evsaria.android.uikit.base;

/**
 * 可见性接口
 */
public interface VisibilityListener {
    /**
     * @param visible true: 可见，false:不可见
     */
    void onVisibilityChanged(boolean visible);
}
