// Stand-in for xUtils 2's HttpUtils: sends a multipart form with Apache httpclient on a background thread and reports on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    private static final int TIMEOUT_MS = 15 * 1000;
    private static final ExecutorService EXECUTOR = newExecutor();

    /**
     * POSTs params as a multipart form to url. A status below 300 gives onSuccess with the body
     * text as the result; any other status, or no answer, gives onFailure.
     */
    public <T> void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Only onSuccess or onFailure is ever called, with no onStart before the request or
        // onLoading during it. xUtils calls onStart when the request begins.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient client = newClient();
                try {
                    // The method argument is ignored, so every request is a POST with a multipart
                    // body. xUtils sends the method it is given, so a caller asking for GET here
                    // still posts its params.
                    HttpPost post = new HttpPost(url);
                    post.setEntity(params.getEntity());
                    HttpResponse response = client.execute(post);
                    final int status = response.getStatusLine().getStatusCode();
                    final String body = response.getEntity() == null ? null
                            : EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (status < 300) {
                        @SuppressWarnings("unchecked")
                        final ResponseInfo<T> info = new ResponseInfo<T>((T) body, status);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                    } else {
                        final String reason = response.getStatusLine().getReasonPhrase();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(new HttpException(status + " " + reason), reason);
                            }
                        });
                    }
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        });
    }

    static DefaultHttpClient newClient() {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
        return new DefaultHttpClient(httpParams);
    }

    /** Three daemon threads, so waiting work never keeps the process alive. */
    static ExecutorService newExecutor() {
        return Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "xutils");
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
