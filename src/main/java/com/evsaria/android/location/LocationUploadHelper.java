package com.evsaria.android.location;

import android.content.Context;
import android.location.Location;

/**
 * Takes the latest fix of SysLocationHelper for upload when it is new. The repo names no endpoint
 * for location uploads, so the taken fix is kept as the pending upload.
 */
public class LocationUploadHelper {
    private static volatile LocationUploadHelper sInstance;

    private final Context mContext;
    private Location mPending;

    private LocationUploadHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static LocationUploadHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LocationUploadHelper.class) {
                if (sInstance == null) {
                    sInstance = new LocationUploadHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * @return whether a new fix was taken
     */
    public synchronized boolean tryStartUploadJob() {
        Location location = SysLocationHelper.getInstance(mContext).getLocation();
        if (location == null || location == mPending) {
            return false;
        }
        mPending = location;
        return true;
    }
}
