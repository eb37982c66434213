/*
 * Stand-in for the device-register SDK's configuration (a host service, not rebuilt here); the
 * SDK makes no requests, so its host is not used.
 */
package com.ss.android.deviceregister.config;

public class DeviceRegisterConfig {
    public static void setHost(String host) {
    }
}
