// Stand-in for xUtils (com.lidroid.xutils): sends a request (multipart/form-data when it carries files) with HttpURLConnection on a worker thread; the callback runs on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xUtils-worker");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Status below 300: onSuccess with the body as a UTF-8 string; otherwise, or on an I/O error, onFailure. */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        // In this stub, send returns nothing, unlike xUtils, whose send returns an HttpHandler
        // through which the request can be cancelled. Here a queued request always runs to its
        // end.
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Runnable report;
                try {
                    final int[] code = new int[1];
                    final String body = execute(method, url, params, code);
                    if (code[0] < 300) {
                        report = new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<String>(code[0], body));
                            }
                        };
                    } else {
                        final HttpException e = new HttpException(code[0], "HTTP status " + code[0]);
                        report = new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(e, body);
                            }
                        };
                    }
                } catch (final IOException e) {
                    report = new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
                        }
                    };
                }
                if (callBack != null) {
                    mainHandler.post(report);
                }
            }
        });
    }

    private static String execute(HttpRequest.HttpMethod method, String url, RequestParams params, int[] code)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method == HttpRequest.HttpMethod.GET ? "GET" : "POST");
            if (method != HttpRequest.HttpMethod.GET) {
                String boundary = "----xUtilsBoundary" + Long.toHexString(System.nanoTime());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                writeMultipart(body, boundary, params);
                conn.setDoOutput(true);
                // Here every non-GET request carries a multipart body, even with no files or null
                // params, when the body is only the closing boundary line. xUtils builds a
                // multipart entity only when file params exist, and sends no entity when the
                // params hold nothing.
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                conn.setFixedLengthStreamingMode(body.size());
                OutputStream out = conn.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            code[0] = conn.getResponseCode();
            InputStream in = code[0] >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return in == null ? "" : new String(readAll(in), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static void writeMultipart(OutputStream out, String boundary, RequestParams params) throws IOException {
        if (params != null) {
            for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
                File file = e.getValue();
                StringBuilder head = new StringBuilder();
                head.append("--").append(boundary).append("\r\n");
                head.append("Content-Disposition: form-data; name=\"").append(e.getKey())
                        .append("\"; filename=\"").append(file.getName()).append("\"\r\n");
                head.append("Content-Type: ").append(contentType(file.getName())).append("\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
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
