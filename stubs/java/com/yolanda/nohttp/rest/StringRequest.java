// Stand-in for NoHttp (com.yolanda.nohttp): a request whose result is the body as a UTF-8 string.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.RequestMethod;

import java.nio.charset.Charset;

public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    protected String parseResponse(byte[] body) {
        return new String(body, Charset.forName("UTF-8"));
    }
}
