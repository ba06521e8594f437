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
        JSONObject reply = null;
        try {
            reply = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (reply != null && reply.optInt("code") == 200) {
            onSuccess(body);
        } else {
            Toast.makeText(UIUtil.getContext(), reply == null ? fail : reply.optString("msg", fail),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
