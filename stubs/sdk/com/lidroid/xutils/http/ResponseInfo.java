// Stand-in for xUtils 2's answer to a request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    /** The body text. */
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
