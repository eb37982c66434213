/*
 * Sets up the network stack: init stores the NetworkAdapter, registers a host adapter with d_2 and
 * initializes and registers the Cronet plugin adapter. Once the context provider yields a context,
 * it also installs the domain cookie provider and passes the context, init parameters,
 * interceptor, init handler and extras to d_2.a. createClient builds each client from whatever
 * config init stored, so a client made before init gets a null config.
 */
package com.ss.android.socialbase.basenetwork_ttnet.core;

import android.content.Context;

import com.ss.android.socialbase.basenetwork.base.NetworkConfig;
import com.ss.android.socialbase.basenetwork.client.NetworkClient;
import com.ss.android.socialbase.basenetwork.init.NetworkInitializer;
import com.ss.android.socialbase.basenetwork_ttnet.adapter.NetworkAdapter;
import com.ss.ttnet.d_2;
import com.evsaria.frameworks.baselib.network.http.HttpClient;

public class TtnetNetworkInitializer implements NetworkInitializer {

    private Context context;
    private NetworkAdapter config;

    @Override
    public NetworkClient createClient() {
        return new TtnetNetworkClient(config);
    }

    @Override
    public void init(NetworkConfig params) {
        if (params == null) {
            return;
        }

        // A NetworkConfig that is not a NetworkAdapter leaves config unchanged, so an adapter
        // stored by an earlier call stays in use.
        if (params instanceof NetworkAdapter) {
            config = (NetworkAdapter) params;
        }

        if (config != null) {
            d_2.a(new TtnetHostAdapter(config));

            // 初始化 CronetPlugin 适配器
            CronetDependAdapter.init(config);
            // 注册
            CronetDependAdapter.registerAdapter();

            if (config.getAppContextProvider() != null) context = config.getAppContextProvider().a();

            // Without a context, the registrations above still happen, but the cookie provider and
            // the final d_2.a call are skipped.
            if (context != null) {
                // 自定义 Cookie 同步规则
                HttpClient.setCookieProvider(new DomainCookieProvider(config));

                d_2.a(context, config.getTtnetInitParam(), new NetworkInterceptor(config),
                        new TtnetInitHandler(context, config), config.getTtnetInitExtra(), true);
            }
        }
    }
}
