/*
 * The stand-in server's endpoints for web pages: the JS SDK config that grants a partner page's
 * client the bridge functions it may call. Each client is a row of the "js_sdk_clients" table,
 * kept for one partner domain.
 */
package com.evsaria.standin;

import java.util.Arrays;
import java.util.Map;

import static com.evsaria.standin.StandInServer.map;

public class WebEndpoints {
    static void install(StandInServer s) {
        s.table("js_sdk_clients").add(map("client_id", "partner_demo", "partner_domain", "partner.example",
                "call", Arrays.asList("BDSWebApp.appInfo", "BDSWebUtils.toast"),
                "info", Arrays.asList("device_id"), "event", Arrays.asList("pageVisibility")));
        s.route("client_auth/js_sdk/config/v1/", request -> {
            for (Map<String, Object> client : s.table("js_sdk_clients")) {
                if (client.get("client_id").equals(request.params.get("client_id"))
                        && client.get("partner_domain").equals(request.params.get("partner_domain"))) {
                    return map("call", client.get("call"), "info", client.get("info"), "event", client.get("event"));
                }
            }
            throw new StandInServer.Refusal(1, "unknown client for this domain");
        });
    }
}
