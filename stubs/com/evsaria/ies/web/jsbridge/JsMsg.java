/*
 * Stand-in for the ies JS-bridge kit's JsMsg: one message a page sends, read from its JSON
 * {"__msg_type":"call","__callback_id":"1","func":"BDSWebUtils.toast","params":{...}}.
 */
package com.evsaria.ies.web.jsbridge;

import org.json.JSONObject;

public class JsMsg {
    public String type;
    public String func;
    public String callbackId;
    public JSONObject params;

    public static JsMsg parse(JSONObject json) {
        JsMsg msg = new JsMsg();
        msg.type = json.optString("__msg_type");
        msg.func = json.optString("func");
        msg.callbackId = json.optString("__callback_id");
        msg.params = json.optJSONObject("params");
        if (msg.params == null) {
            msg.params = new JSONObject();
        }
        return msg;
    }
}
