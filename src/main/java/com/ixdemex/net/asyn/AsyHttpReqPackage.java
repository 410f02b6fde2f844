/*
 * Describes one HTTP request and receives its result. Subclasses implement onResponse, which the
 * manager's Handler calls with the outcome. The defaults are a random UUID as id, POST, an empty
 * parameter map and a 30-second timeout, and setters return this for chaining. commit adds the
 * current city code as the areaId parameter and submits the package to the shared manager, which
 * does nothing with it if check fails. The package is Serializable because it is sent to the
 * Handler inside a Bundle.
 */
package com.ixdemex.net.asyn;

import com.ixdemex.app.XetApplication;
import com.ixdemex.common.Defines;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

public abstract class AsyHttpReqPackage implements Serializable {
    private static final long serialVersionUID = -4903107312403938616L;

    /**
     * The task builds the request address as host + url with nothing added between them, so the
     * url must start with its own path separator.
     */
    private String host = Defines.host;

    private String url;

    private Boolean isHttps = false;

    private String method;

    private HashMap<String, String> params;

    /**
     * In seconds. The task multiplies it by 1000 and uses the result for both the connect and the
     * socket timeout.
     */
    private int reqTimeout;

    /**
     * Keys the manager's task map and is the value cancel takes.
     */
    private String id;
    
    private String tag;

    /**
     * 构建一个默认请求包
     * */
    public AsyHttpReqPackage() {
        this.id = UUID.randomUUID().toString();
        this.method = "POST";
        this.params = new HashMap<String, String>();
        this.reqTimeout = 30;
    }

    public String getHost() {
        return host;
    }

    public AsyHttpReqPackage setHost(String host) {
        this.host = host;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public AsyHttpReqPackage setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getMethod() {
        return method;
    }

    /**
     * The task matches only the exact strings "POST" and "GET". Any other value, such as "post",
     * is sent as GET.
     */
    public AsyHttpReqPackage setMethod(String method) {
        this.method = method;
        return this;
    }

    public Boolean getHttps() {
        return isHttps;
    }

    public AsyHttpReqPackage setHttps(Boolean https) {
        this.isHttps = https;
        return this;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * A key that is already present is overwritten.
     */
    public AsyHttpReqPackage addParam(String key, String value) {
        if (params != null) {
            params.put(key, value);
        }
        return this;
    }
    
    public AsyHttpReqPackage addParam(String key, int value) {
        return this.addParam(key, String.valueOf(value));
    }

    public AsyHttpReqPackage addParams(HashMap<String, String> params) {
        if (this.params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public int getReqTimeout() {
        return reqTimeout;
    }

    public AsyHttpReqPackage setReqTimeout(int reqTimeout) {
        this.reqTimeout = reqTimeout;
        return this;
    }

    public abstract void onResponse(AsyHttpMessage msg);

    public String getId() {
        return id;
    }

    public AsyHttpReqPackage setId(String id) {
        this.id = id;
        return this;
    }
    
    public String getTag() {
        return tag;
    }

    public AsyHttpReqPackage setTag(String tag) {
        this.tag = tag;
        return this;
    }
    
    /**
     * Only host, url and method are checked, each for null or empty. Parameters and timeout are
     * not checked.
     */
    public Boolean check(){
        if(this.host == null || this.host.length() == 0){
            return false;
        }
        
        if(this.url == null || this.url.length() == 0){
            return false;
        }
        
        if(this.method == null || this.method.length() == 0){
            return false;
        }
        
        return true;
    }

    public void commit() {
        // Added at submit time, so it replaces any areaId set earlier.
        addParam("areaId", XetApplication.getInstance().curCityCode);
        AsyHttpCaseManager.getInstance().commit(this);
    }
}
