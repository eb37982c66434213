package com.evsaria.android.uikit.base;

/**
 * The name list holders implement; visibility reaches them as a VisibilityListener.
 */
public interface VisibilityObserver extends VisibilityListener {
}
