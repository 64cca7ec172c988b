package com.telvevo.app.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's answer, {"code": ..., "msg": ...}, into code and msg. A body that is not such
 * an object leaves code 0 and msg "".
 */
public class JsonUtils {

    public static int code = 0;
    public static String msg = "";

    private String json;

    public JsonUtils(String json) {
        this.json = json;
    }

    public void getJson() {
        try {
            JSONObject object = new JSONObject(json);
            code = object.getInt("code");
            msg = object.optString("msg");
        } catch (JSONException | NullPointerException e) {
            LogUtils.e("bad answer: " + json);
            code = 0;
            msg = "";
        }
    }
}
