/*
 * The stand-in server's endpoints for the push SDK stand-in (MessageAppManager): device
 * registration (one row per device id in "push_devices", updated on each call), push click
 * reports (rows of "push_clicks"), and the messages waiting for a device: each row of
 * "push_messages" ({device_id (none: any device), type, message (the payload JSON), from, extra,
 * opened}) is handed out once, to the first device that asks.
 */
package com.evsaria.standin;

import java.util.ArrayList;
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
        s.route("service/push/messages/", request -> {
            String deviceId = request.params.get("device_id");
            List<Map<String, Object>> waiting = s.table("push_messages");
            List<Map<String, Object>> messages = new ArrayList<>();
            synchronized (waiting) {
                for (Map<String, Object> message : waiting) {
                    Object to = message.get("device_id");
                    if (to == null || to.equals(deviceId)) {
                        messages.add(message);
                    }
                }
                waiting.removeAll(messages);
            }
            return map("messages", messages);
        });
    }
}
