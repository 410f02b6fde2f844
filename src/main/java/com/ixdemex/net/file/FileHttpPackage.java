/*
 * Describes one file upload or download request. Subclasses supply onResponse and onProgress.
 * Chained setters fill in the fields, then commit adds the area parameter and passes the package
 * to FileHttpCaseManager, whose Handler later calls the two callbacks. The class is Serializable
 * because the manager's task messages carry the package in a Bundle.
 */
package com.ixdemex.net.file;

import com.ixdemex.app.XetApplication;
import com.ixdemex.common.Defines;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

public abstract class FileHttpPackage implements Serializable
{
	/**
	 * Transfer direction; the constructor sets down unless setUpDown is called.
	 */
	public enum UpDown
	{
		up,
		down
	}

	private static final long		serialVersionUID	= -4903107312403938616L;
	private String					host;
	private String					url;
	private String					method;
	private HashMap<String, String>	params;
	private int						reqTimeout;
	/**
	 * A fresh random UUID for each instance. It is the key under which the manager stores the
	 * running task, and the value to pass to cancel.
	 */
	private String					id;
	private String					tag;

	private String					localDir;
	private String					localName;
	private UpDown					upDown;

	/**
	 * Defaults: host Defines.pic_host, method POST, an empty parameter map, direction down and a
	 * timeout of 30.
	 */
	public FileHttpPackage()
	{
		host = Defines.pic_host;
		id = UUID.randomUUID().toString();
		method = "POST";
		params = new HashMap<String, String>();
		upDown = UpDown.down;
		reqTimeout = 30;
	}

	/**
	 * 获取本地目录
	 * 
	 * @return
	 */
	public String getLocalDir()
	{
		return localDir;
	}

	/**
	 * 设置本地目录
	 * 
	 * @param localDir
	 * @return
	 */
	public FileHttpPackage setLocalDir(String localDir)
	{
		this.localDir = localDir;
		return this;
	}

	/**
	 * 获取本地文件名
	 * 
	 * @return
	 */
	public String getLocalName()
	{
		return localName;
	}

	/**
	 * 设置本地文件名
	 * 
	 * @param localName
	 * @return
	 */
	public FileHttpPackage setLocalName(String localName)
	{
		this.localName = localName;
		return this;
	}

	public UpDown getUpDown()
	{
		return upDown;
	}

	public FileHttpPackage setUpDown(UpDown upDown)
	{
		this.upDown = upDown;
		return this;
	}

	public String getHost()
	{
		return host;
	}

	public FileHttpPackage setHost(String host)
	{
		this.host = host;
		return this;
	}

	public String getUrl()
	{
		return url;
	}

	public FileHttpPackage setUrl(String url)
	{
		this.url = url;
		return this;
	}

	public String getMethod()
	{
		return method;
	}

	public FileHttpPackage setMethod(String method)
	{
		this.method = method;
		return this;
	}

	public HashMap<String, String> getParams()
	{
		return params;
	}

	/**
	 * params is set in the constructor and has no setter, so the null guard always passes here.
	 */
	public FileHttpPackage addParam(String key, String value)
	{
		if (params != null)
		{
			params.put(key, value);
		}
		return this;
	}

	/**
	 * HashMap.putAll throws NullPointerException when the argument map is null.
	 */
	public FileHttpPackage addParams(HashMap<String, String> params)
	{
		if (this.params != null)
		{
			this.params.putAll(params);
		}
		return this;
	}

	public int getReqTimeout()
	{
		return reqTimeout;
	}

	public FileHttpPackage setReqTimeout(int nTimeout)
	{
		this.reqTimeout = nTimeout;
		return this;
	}

	public String getId()
	{
		return id;
	}

	public FileHttpPackage setId(String id)
	{
		this.id = id;
		return this;
	}

	public String getTag()
	{
		return tag;
	}

	public FileHttpPackage setTag(String tag)
	{
		this.tag = tag;
		return this;
	}

	public abstract void onResponse(FileHttpMessage msg);
	public abstract void onProgress(FileHttpMessage msg);

	/**
	 * Returns false if host, url or method is null or empty, and true otherwise.
	 */
	public Boolean check()
	{
		if (host == null || host.length() == 0)
		{
			return false;
		}

		if (this.url == null || this.url.length() == 0)
		{
			return false;
		}

		if (this.method == null || this.method.length() == 0)
		{
			return false;
		}

		return true;
	}

	/**
	 * Each call writes areaId again, replacing the earlier value. It also submits another task
	 * under the same id, which replaces the earlier map entry.
	 */
	public void commit()
	{
		this.addParam("areaId", XetApplication.getInstance().curCityCode);
		FileHttpCaseManager.getInstance().commit(this);
	}
}
