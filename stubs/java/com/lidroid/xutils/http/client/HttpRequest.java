// Stand-in for xUtils (com.lidroid.xutils): holds the HTTP method enum HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET,
        POST
    }
}
