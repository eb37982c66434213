package com.evsaria.android.shell.launch;

import com.evsaria.android.uikit.image.FrescoHelper;

import java.util.Collections;

/**
 * Reports each image load to the monitor: 0 for a success, 1 for a failure, with its duration.
 */
public class ImageLoadMonitor implements FrescoHelper.LoadCallback {
    public static final ImageLoadMonitor instance = new ImageLoadMonitor();

    @Override
    public void onLoadFinished(boolean success, long duration) {
        MonitorReporter.reportStatusDuration("super_image_load", success ? 0 : 1, duration,
                Collections.<String, Object>emptyMap());
    }
}
