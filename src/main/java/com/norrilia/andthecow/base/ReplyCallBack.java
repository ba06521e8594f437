package com.norrilia.andthecow.base;

import android.widget.Toast;

import com.norrilia.andthecow.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** A reply of the task server: code 200 goes to onSuccess, any other is shown with the server's msg. */
public abstract class ReplyCallBack extends BaseCallBack {

    private final String fail;

    protected ReplyCallBack(String fail) {
        this.fail = fail;
    }

    protected abstract void onSuccess(String body);

    @Override
    protected void onResult(String body, int responseCode) {
        JSONObject reply = parse(body);
        if (reply != null && reply.optInt("code") == 200) {
            onSuccess(body);
        } else {
            Toast.makeText(UIUtil.getContext(), refusal(reply, fail), Toast.LENGTH_SHORT).show();
        }
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Whether the body is a reply with code 200. */
    public static boolean isOk(String body) {
        JSONObject reply = parse(body);
        return reply != null && reply.optInt("code") == 200;
    }

    /** The text for a reply that is not a success: the server's msg, or fail when it has none or is not JSON. */
    public static String refusal(JSONObject reply, String fail) {
        return reply == null ? fail : reply.optString("msg", fail);
    }
}
