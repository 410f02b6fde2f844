/*
 * A serializable record of one transfer event, sent to the manager's Handler in a Bundle. Its
 * setters return this, so calls can be chained.
 */
package com.ixdemex.net.file;

import java.io.Serializable;

public class FileHttpMessage implements Serializable
{
	private static final long serialVersionUID = -7060210544600464481L;

	/**
	 * The manager's Handler passes code 1 to onProgress and any other value to onResponse.
	 */
	public int					code;
	public String				msg;
	public String				data = null;

	public String filePath;
	public int progress;
	public int size;

	public String getData()
	{
	    return data;
	}
	public void setData(String data)
	{
	    this.data = data;
	}
	public String getFilePath()
	{
		return filePath;
	}

	public FileHttpMessage setFilePath(String filePath)
	{
		this.filePath = filePath;
		return this;
	}

	public int getProgress()
	{
		return progress;
	}

	public FileHttpMessage setProgress(int progress)
	{
		this.progress = progress;
		return this;
	}

	public int getSize()
	{
		return size;
	}

	public FileHttpMessage setSize(int size)
	{
		this.size = size;
		return this;
	}

	public int getCode()
	{
		return code;
	}

	public FileHttpMessage setCode(int code)
	{
		this.code = code;
		return this;
	}

	public String getMsg()
	{
		return msg;
	}

	public FileHttpMessage setMsg(String msg)
	{
		this.msg = msg;
		return this;
	}

}
