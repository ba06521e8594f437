/*
 * Each wrapper builds its form fields and hands them to post, which url-encodes them into a body
 * for request; request sends a GET when there is no body and a form POST otherwise. Only an HTTP
 * 200 reply yields a body, read as UTF-8 by StreamTools; any other status or any exception yields
 * null. The connection is disconnected on every path.
 */
package com.norrilia.andthecow.http;

import com.norrilia.andthecow.bean.SkillBean;
import com.norrilia.andthecow.url.Mypath;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking calls to the task server, made from worker threads. Each returns the response body,
 * or null when the request fails.
 */
public class HttpService {

    /**
     * Applied separately to connecting and to each read, in milliseconds.
     */
    private static final int TIMEOUT = 10000;

    /**
     * formBody is sent as given, so it must already be url-encoded; a null formBody turns the call
     * into a GET.
     */
    public static String requestByPost(String url, String formBody) {
        return request(url, formBody);
    }

    public static String delTaskByhttpClientpost(String url, String taskID) {
        return post(url, params("taskID", taskID));
    }

    public static String updateUserstateByhttpClientpost(String url, String userID, String state) {
        return post(url, params("userID", userID, "state", state));
    }

    public static String feedbackByhttpClientpost(String url, String userID, String content) {
        return post(url, params("userID", userID, "content", content));
    }

    public static String RobTaskByhttpClientpost(String url, String taskID, String userID) {
        return post(url, params("taskID", taskID, "userID", userID));
    }

    public static String addCommentByhttpClientpost(String url, String taskID, String comment, String score) {
        return post(url, params("taskID", taskID, "comment", comment, "score", score));
    }

    public static String delSkillByhttpClientpost(String url, String userID) {
        return post(url, params("userID", userID));
    }

    /**
     * The class ids are read from the skill's getters and posted as class1ID and class2ID.
     */
    public static String addclassByhttpClientpost(String url, String userID, SkillBean.Skill skill) {
        return post(url, params("userID", userID, "class1ID", skill.getClass1id(),
                "class2ID", skill.getClass2id()));
    }

    /** POST of the params as an url-encoded form. */
    public static String post(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            // params built by params() is a LinkedHashMap, so fields go out in argument order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as empty, so taskID=null becomes "taskID=", and URLEncoder
                // turns a space into '+', so "a b" becomes "a+b".
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch is not taken in practice.
            return null;
        }
        return request(url, body.toString());
    }

    /**
     * Reads the arguments two at a time: ("userID", "7", "state", "1") gives {userID=7, state=1};
     * a repeated key keeps its first position but takes the later value.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** GET of the url. */
    public static String get(String url) {
        return request(url, null);
    }

    /** GET when body is null, else POST of the form body. */
    private static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            // The url is passed through Mypath.at before it is opened.
            conn = (HttpURLConnection) new URL(Mypath.at(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setRequestMethod("POST");
                // Output must be enabled before getOutputStream is called.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return StreamTools.readInputStream(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
