// Stand-in for NoHttp (com.yolanda.nohttp): runs requests with HttpURLConnection on worker threads and posts the callbacks to the main looper.
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NoHttp-worker");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Queues the request; the listener (may be null) hears onStart, then onSucceed or onFailed, then onFinish. */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(what);
                }
            }
        });
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                boolean ok;
                try {
                    response = execute(request);
                    ok = true;
                } catch (Exception e) {
                    response = new Response<T>(null, 0, e);
                    ok = false;
                }
                final Response<T> r = response;
                final boolean succeeded = ok;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (succeeded) {
                            listener.onSucceed(what, r);
                        } else {
                            listener.onFailed(what, r);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static <T> Response<T> execute(Request<T> request) throws IOException {
        String params = request.encodedParams();
        boolean post = request.getRequestMethod() == RequestMethod.POST;
        String url = request.url();
        if (!post && params.length() > 0) {
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + params;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                byte[] body = params.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] bytes = in == null ? new byte[0] : readAll(in);
            return new Response<T>(request.parseResponse(bytes), code, null);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
