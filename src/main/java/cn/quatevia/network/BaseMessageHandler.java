package cn.quatevia.network;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A callback that takes the server's answer as JSON. A body that is not JSON is handed on as the
 * same retCode z001 answer that Protocol gives for an empty body.
 */
public abstract class BaseMessageHandler implements Protocol.CallBack {

    @Override
    public void getMessage(String message, String paramUrl) {
        JSONObject resp;
        try {
            resp = new JSONObject(message);
        } catch (JSONException e) {
            Log.w("network_log", "not JSON: " + paramUrl);
            resp = new JSONObject();
            try {
                resp.put("retCode", "z001");
            } catch (JSONException ignored) {
            }
        }
        handleResp(resp);
    }

    protected abstract void handleResp(JSONObject resp);
}
