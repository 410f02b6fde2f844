/*
 * Performs one HTTP GET or POST with Apache HttpClient on a pool thread and posts the outcome to
 * the given Handler. The constructor fixes the verb from the package. run builds a fresh client
 * with the package timeout, sends the request, turns the status and body into an AsyHttpMessage,
 * and shuts down the client's connection manager in its finally block. cancelHttpTask can be
 * called from another thread: it sets a volatile flag and, once the client exists, shuts down that
 * client's connection manager. Result codes are 0 for a 200 with a body, 1 for a 200 with a null
 * body, -1 for other statuses and -2 for any exception.
 */
package com.ixdemex.net.asyn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class AsyHttpTask implements Runnable {

    private static final int sGET = 0;

    private static final int sPOST = 1;

    /**
     * The socket buffer is set to twice this, 4096 bytes.
     */
    private static final int mRevBufferSize = 2048;

    private AsyHttpReqPackage mReqPackage;

    /**
     * Created inside run, so it stays null until the task starts.
     */
    private DefaultHttpClient mHttpClient;

    public String mId;

    private int mMethod = sGET;

    private HttpContext mHttpContext = null;

    /**
     * Written by the cancelling thread and read by the pool thread, hence volatile.
     */
    private volatile boolean mStopRunning;

    private Handler receiveHandle;

    public AsyHttpTask(AsyHttpReqPackage reqPackage, Handler receiveHandler) {
        this.receiveHandle = receiveHandler;
        mReqPackage = reqPackage;
        mStopRunning = false;
        // getMethod is non-null here because the manager only builds tasks for packages that
        // passed check. If neither comparison matches, mMethod keeps its GET default.
        if (mReqPackage.getMethod().equals("POST")) {
            this.mMethod = sPOST;
        } else if (mReqPackage.getMethod().equals("GET")) {
            this.mMethod = sGET;
        }

        // Only the GET request passes this context to execute.
        mHttpContext = new BasicHttpContext();
    }

    public String getIdentifier() {
        return mReqPackage.getId();
    }

    public void cancelHttpTask() {
        mStopRunning = true;
        // The client only exists once the task has started running
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
        }
    }

    private DefaultHttpClient getHttpClient() {
        HttpParams httpParams = new BasicHttpParams();
        // For example, the default 30 seconds becomes 30000 ms for both the connect and the read
        // timeout.
        HttpConnectionParams.setConnectionTimeout(httpParams, mReqPackage.getReqTimeout() * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, mReqPackage.getReqTimeout() * 1000);
        HttpConnectionParams.setSocketBufferSize(httpParams, mRevBufferSize * 2);
        return new DefaultHttpClient(httpParams);
    }

    /**
     * Empty messages become blanks, then the message and the package go into a Bundle under the
     * keys "msg" and "package", which receiveHandle reads back.
     */
    private void sendResponseMessage(AsyHttpMessage msg) {
        if (msg.msg == null || msg.msg.length() == 0) {
            msg.msg = "  ";
        }

        Message handMsg = receiveHandle.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putSerializable("msg", msg);
        bundle.putSerializable("package", mReqPackage);
        handMsg.setData(bundle);
        // Delivered on the Handler's own thread, not on this pool thread.
        handMsg.sendToTarget();
    }

    @Override
    public void run() {
        String url = mReqPackage.getHost() + mReqPackage.getUrl();
        AsyHttpMessage msg = null;
        try {
            mHttpClient = getHttpClient();
            // Checked only once, just after the client is created. A task cancelled before this
            // point sends no response, and finally still shuts down the client.
            if (mStopRunning) {
                return;
            }
            HashMap<String, String> reqParams = mReqPackage.getParams();
            switch (mMethod) {
                case sGET: {
                    Log.d("NET >>>>>>>>>", "GET URL: " + url);
                    Log.d("NET >>>>>>>>>", "PARAMS: " + reqParams.toString());
                    if (reqParams != null && reqParams.size() > 0) {
                        // Values are URL-encoded as UTF-8 and appended in HashMap order. Example:
                        // {a=1, b=2} gives "?a=1&b=2", and the trailing "&" is removed below.
                        url += "?";
                        Iterator iter = reqParams.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            Object key = entry.getKey();
                            Object val = entry.getValue();
                            // Entries with null values are skipped. Only values are encoded; keys
                            // are appended as they are.
                            if (val instanceof String) {
                                url += key + "=" + URLEncoder.encode((String) val, "UTF-8");
                                url += "&";
                            }
                        }
                        // Drops the trailing "&". If every value was skipped, it drops the lone
                        // "?" instead, for example {a=null} leaves the bare url.
                        url = url.substring(0, url.length() - 1);
                    }
                    
                    HttpGet getMethod = new HttpGet(url);
                    HttpResponse httpResponse = mHttpClient.execute(getMethod, mHttpContext);
                    // The body is read before the status is checked, so error bodies are logged
                    // too.
                    String getData = EntityUtils.toString(httpResponse.getEntity());
                    Log.d("NET <<<<<<<<<", getData);
                    int code = httpResponse.getStatusLine().getStatusCode();
                    // Only status 200 counts as success. Any other status, including other 2xx
                    // codes, gives code -1.
                    if (code == HttpStatus.SC_OK) {
                        msg = new AsyHttpMessage();
                        msg.setCode(0);
                        msg.setMsg("获取数据成功");
                        if (getData != null) {
                            msg.setData(getData);
                        } else {
                            msg.setCode(1);
                            msg.setMsg("获取数据为空");
                            msg.setData(null);
                        }
                        sendResponseMessage(msg);
                    } else {
                        msg = new AsyHttpMessage();
                        msg.setCode(-1);
                        msg.setMsg("服务器无法响应，请接茬服务器");
                        sendResponseMessage(msg);
                    }
                    break;
                }

                case sPOST: {
                    Log.d("NET >>>>>>>>>", "POST URL: " + url);
                    Log.d("NET >>>>>>>>>", "PARAMS: " + reqParams.toString());
                    HttpPost httpPost = new HttpPost(url);

                    // Parameters are sent as a UTF-8 form-encoded body. An empty map still
                    // produces an empty entity.
                    if (reqParams != null) {
                        List<NameValuePair> reqPar = new ArrayList<NameValuePair>();
                        Iterator iter = reqParams.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            Object key = entry.getKey();
                            Object value = entry.getValue();
                            reqPar.add(new BasicNameValuePair((String) key, (String) value));
                        }

                        httpPost.setEntity(new UrlEncodedFormEntity(reqPar, HTTP.UTF_8));
                    }

                    HttpResponse httpResponse = mHttpClient.execute(httpPost);
                    String postData = EntityUtils.toString(httpResponse.getEntity());
                    Log.d("NET <<<<<<<<<", postData);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        msg = new AsyHttpMessage();
                        msg.setCode(0);
                        msg.setMsg("获取数据成功");

                        if (postData != null) {
                            msg.setData(postData);
                        } else {
                            msg.setCode(1);
                            msg.setMsg("获取数据为空");
                            msg.setData(null);
                        }

                        sendResponseMessage(msg);
                    } else {
                        msg = new AsyHttpMessage();
                        msg.setCode(-1);
                        msg.setMsg("服务器无法响应，请接茬服务器");
                        sendResponseMessage(msg);
                    }

                    break;
                }
            }
        } catch (Exception e) {
            msg = new AsyHttpMessage();
            msg.setCode(-2);
            msg.setMsg("网络异常");
            sendResponseMessage(msg);
            Log.d("NET <<<<<<<<<", msg.getMsg());
        } finally {
            // This also runs after the early return for cancellation, so every client that was
            // created is released.
            if (mHttpClient != null) {
                mHttpClient.getConnectionManager().shutdown();
            }
        }
    }
}
