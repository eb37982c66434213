/*
 * Stand-in for NetworkConfig of the base network library: the network-check setting under the
 * name the app's start-up code uses.
 */
package com.evsaria.frameworks.baselib.network;

public class NetworkConfig extends NetworkUtils {
}
