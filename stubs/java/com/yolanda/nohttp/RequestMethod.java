// Stand-in for NoHttp (com.yolanda.nohttp): the HTTP methods a request can use.
package com.yolanda.nohttp;

public enum RequestMethod {
    GET,
    POST
}
