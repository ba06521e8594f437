/*
 * doPost and doGet both call send, which creates one shared request queue on first use, builds a
 * string request for the url after Mypath.at, adds each parameter, and enqueues it. A null
 * callback is replaced by IGNORE, whose four methods do nothing, so the queue always receives a
 * listener.
 */
package com.norrilia.andthecow.utils;

import com.norrilia.andthecow.base.BaseCallBack;
import com.norrilia.andthecow.url.Mypath;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

import java.util.Map;

/** Asynchronous requests through the NoHttp queue; the callback (may be null) runs on the main thread. */
public class NetUtil {

    private static RequestQueue queue;

    public static void doPost(String url, Map<String, String> params, BaseCallBack callBack) {
        send(url, RequestMethod.POST, params, callBack);
    }

    public static void doGet(String url, Map<String, String> params, BaseCallBack callBack) {
        send(url, RequestMethod.GET, params, callBack);
    }

    /**
     * Synchronized so two threads making the first call cannot each create a queue.
     */
    private static synchronized void send(String url, RequestMethod method, Map<String, String> params,
                                          BaseCallBack callBack) {
        if (queue == null) {
            queue = NoHttp.newRequestQueue();
        }
        Request<String> request = NoHttp.createStringRequest(Mypath.at(url), method);
        // With null params the request is sent with no fields.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.add(entry.getKey(), entry.getValue());
            }
        }
        // Every request is queued with what = 0, so a listener shared by several requests cannot
        // tell them apart by that value.
        queue.add(0, request, callBack != null ? callBack : IGNORE);
    }

    private static final OnResponseListener<String> IGNORE = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
        }

        @Override
        public void onFailed(int what, Response<String> response) {
        }

        @Override
        public void onFinish(int what) {
        }
    };
}
