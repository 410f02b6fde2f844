// Stand-in for xUtils 2's request methods: the callers only POST.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
