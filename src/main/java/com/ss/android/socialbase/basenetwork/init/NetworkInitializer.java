/*
 * HttpClient.init calls init with the config and then createClient, whose client then serves
 * requests.
 */
package com.ss.android.socialbase.basenetwork.init;

import com.ss.android.socialbase.basenetwork.base.NetworkConfig;
import com.ss.android.socialbase.basenetwork.client.NetworkClient;

public interface NetworkInitializer {
    void init(NetworkConfig config);

    NetworkClient createClient();
}
