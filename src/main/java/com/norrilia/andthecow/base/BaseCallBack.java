/*
 * Turns the request listener into a single onResult(body, code) hook. A successful response
 * forwards its body and HTTP status code. A failed one only shows a network toast and never
 * reaches onResult. Start and finish do nothing unless overridden.
 */
package com.norrilia.andthecow.base;

import android.widget.Toast;

import com.norrilia.andthecow.util.UIUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

/** The listener that NetUtil hands to the request queue: a reply goes to onResult. */
public abstract class BaseCallBack implements OnResponseListener<String> {

    protected abstract void onResult(String body, int responseCode);

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        onResult(response.get(), response.responseCode());
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        Toast.makeText(UIUtil.getContext(), "当前网络不稳定", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish(int what) {
    }
}
