/*
 * The stand-in server's endpoints for the push SDK stand-in (MessageAppManager): device
 * registration (one row per device id in "push_devices", updated on each call) and push click
 * reports (rows of "push_clicks").
 */
package com.evsaria.standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.evsaria.standin.StandInServer.map;

public class PushEndpoints {

    static void install(StandInServer s) {
        s.route("service/push/register/", request -> {
            String deviceId = request.params.get("device_id");
            List<Map<String, Object>> devices = s.table("push_devices");
            synchronized (devices) {
                Map<String, Object> row = null;
                for (Map<String, Object> d : devices) {
                    if (deviceId != null && deviceId.equals(d.get("device_id"))) {
                        row = d;
                    }
                }
                if (row == null) {
                    row = new LinkedHashMap<>();
                    devices.add(row);
                }
                row.putAll(request.params);
            }
            return map("registered", true);
        });
        s.route("service/push/click/", request -> {
            s.table("push_clicks").add(new LinkedHashMap<>(request.params));
            return map("recorded", true);
        });
    }
}
