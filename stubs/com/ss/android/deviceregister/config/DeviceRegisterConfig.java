/*
 * Stand-in for the device-register SDK's configuration (a host service, not rebuilt here): it
 * keeps the host device registration goes to.
 */
package com.ss.android.deviceregister.config;

public class DeviceRegisterConfig {
    private static volatile String host;

    public static void setHost(String registerHost) {
        host = registerHost;
    }
}
