package com.evsaria.android.base;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list of its own, puts each indicator in the
 * host instead of its TabWidget and selects no first tab. With these shadows, which implement
 * nothing, the framework's TabHost and TabSpec run as they do on a device.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
