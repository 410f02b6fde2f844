// Stand-in for xUtils 2's request parameters: the body parameters of a multipart form (httpmime).
package com.lidroid.xutils.http;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class RequestParams {
    private static final ContentType TEXT = ContentType.create("text/plain", StandardCharsets.UTF_8);

    private final MultipartEntityBuilder builder =
            MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);

    public void addBodyParameter(String name, String value) {
        builder.addTextBody(name, value, TEXT);
    }

    public void addBodyParameter(String name, File file) {
        builder.addBinaryBody(name, file);
    }

    /** The form built so far. */
    public HttpEntity getEntity() {
        return builder.build();
    }
}
