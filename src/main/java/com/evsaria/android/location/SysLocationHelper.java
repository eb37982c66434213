/*
 * Wraps the platform LocationManager in a lazily built singleton bound to the application context.
 * start seeds the cached fix from the network provider's last known location and then registers
 * this object for updates on the main looper. onLocationChanged overwrites the cache, and
 * getLocation reads it without locking. The mStarted guard makes repeated starts or stops register
 * or unregister only once.
 */
package com.evsaria.android.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The system location source: while started (the app's activities are resumed) it listens to the
 * network provider and keeps the latest fix. Without the location permission it keeps nothing.
 */
public class SysLocationHelper implements LocationListener {
    private static volatile SysLocationHelper sInstance;

    private final Context mContext;
    private final LocationManager mLocationManager;
    /**
     * Volatile because updates write it on the main thread while getLocation may read it from
     * other threads without the lock.
     */
    private volatile Location mLocation;
    private boolean mStarted;

    private SysLocationHelper(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static SysLocationHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SysLocationHelper.class) {
                // Double-checked locking with the volatile field: only the first caller's context
                // builds the instance, and later contexts are ignored.
                if (sInstance == null) {
                    sInstance = new SysLocationHelper(context);
                }
            }
        }
        return sInstance;
    }

    public synchronized void start() {
        // Any failed check returns quietly and leaves mStarted false, so a later call tries again,
        // for example once the permission is granted.
        if (mStarted || mLocationManager == null
                || mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        // Seeding gives a fix before the first update arrives; a null last fix keeps the old
        // value.
        Location last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            mLocation = last;
        }
        // Asks for updates at least 60000 ms and 100 m apart, delivered on the main looper to
        // onLocationChanged.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 100f, this, Looper.getMainLooper());
        mStarted = true;
    }

    public synchronized void stop() {
        if (mStarted) {
            mLocationManager.removeUpdates(this);
            mStarted = false;
        }
    }

    public Location getLocation() {
        return mLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
