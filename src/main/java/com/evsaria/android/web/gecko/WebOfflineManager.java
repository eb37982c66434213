package com.evsaria.android.web.gecko;

import android.content.Context;

import com.evsaria.ies.weboffline.OfflineResourceStore;

import java.io.File;

/**
 * Where the web pages' offline packages live: Gecko keeps them under the app's files, in the
 * folder named by offlineChannel.
 */
public class WebOfflineManager {
    public static final String appKey = "YOUR_GECKO_APP_KEY";
    public static final String appSecret = "YOUR_GECKO_APP_SECRET";
    public static final String offlineChannel = "offline";
    public static final String channelKey = "bds";
    private static final WebOfflineManager instance = new WebOfflineManager();
    private volatile OfflineResourceStore offlineStore;

    public static WebOfflineManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        new File(getChannel(context)).mkdirs();
        offlineStore = new OfflineResourceStore(new File(getChannel(context)));
    }

    /**
     * The pages' files kept offline, or null before init.
     */
    public OfflineResourceStore getOfflineManager() {
        return offlineStore;
    }

    /**
     * The folder of the offline packages.
     */
    public String getChannel(Context context) {
        return new File(context.getFilesDir(), offlineChannel).getPath();
    }
}
