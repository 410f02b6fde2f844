/*
 * Runs file-transfer requests on a shared thread pool and routes their results back through an
 * Android Handler. commit hands a package to run, which wraps it in a FileHttpTask bound to
 * receiveHandle, records it in mTaskQueue under the package id and queues it. afterExecute drops
 * finished tasks from that map, and cancel looks tasks up there; mLock guards the map in run,
 * afterExecute and cancel.
 */
package com.ixdemex.net.file;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.CookieStore;

public class FileHttpCaseManager
{
	private static FileHttpCaseManager	mInstance			= null;

	private ThreadPoolExecutor			mThreadPoolExecutor	= null;
	private BlockingQueue<Runnable>		mBlockingQueue		= null;
	private CookieStore					mCookieStore		= null;
	private HashMap<String, FileHttpTask>	mTaskQueue			= null;
	private ReentrantLock				mLock				= null;

	/**
	 * Built with the singleton, so handleMessage runs on the Looper thread of the first
	 * getInstance caller. Code 1 goes to onProgress and any other code to onResponse; a message
	 * missing either Bundle entry is ignored.
	 */
	private Handler						receiveHandle		= new Handler()
															{
																public void handleMessage(Message msg)
																{
																	Bundle bundle = msg.getData();
																	FileHttpPackage reqPackage = (FileHttpPackage) bundle
																			.getSerializable("package");
																	FileHttpMessage httpMessage = (FileHttpMessage) bundle
																			.getSerializable("msg");
																	if (httpMessage != null && reqPackage != null)
																	{
																		if (httpMessage.getCode() == 1)
																		{
																			reqPackage.onProgress(httpMessage);
																		}
																		else
																		{
																			reqPackage.onResponse(httpMessage);
																		}
																	}
																}
															};

	private FileHttpCaseManager()
	{

	}

	public static FileHttpCaseManager getInstance()
	{
		if (mInstance == null)
		{
			synchronized (FileHttpCaseManager.class)
			{
				if (mInstance == null)
				{
					mInstance = new FileHttpCaseManager();
					mInstance.init();
				}
			}
		}
		return mInstance;
	}

	private void init()
	{
		mLock = new ReentrantLock();
		clearCookie();
		// Example: with 4 processors, the core size is 4*2+2 = 10 and the maximum is 20. The
		// LinkedBlockingQueue is unbounded, so extra tasks wait in it rather than starting threads
		// past the core size.
		int threadPoolSize = Runtime.getRuntime().availableProcessors() * 2 + 2;
		mBlockingQueue = new LinkedBlockingQueue<Runnable>();
		mThreadPoolExecutor = new AsyHttpExecutor(threadPoolSize, threadPoolSize * 2, 30, TimeUnit.SECONDS,
													mBlockingQueue);
		mTaskQueue = new HashMap<String, FileHttpTask>();
	}

	public void setCookie(CookieStore cookie)
	{
		mCookieStore = cookie;
	}

	public CookieStore getCookie()
	{
		return mCookieStore;
	}

	public void clearCookie()
	{
		mCookieStore = null;
	}

	/**
	 * put and execute share one lock hold, so afterExecute, which also takes mLock, cannot remove
	 * the entry before it is stored. A repeated id replaces the earlier map entry.
	 */
	private void run(FileHttpPackage reqPack)
	{
		FileHttpTask task = new FileHttpTask(reqPack, receiveHandle);
		mLock.lock();
		try
		{
			mTaskQueue.put(reqPack.getId(), task);
			mThreadPoolExecutor.execute(task);
		}
		finally
		{
			mLock.unlock();
		}
	}

	public class AsyHttpExecutor extends ThreadPoolExecutor
	{
		public AsyHttpExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
				BlockingQueue<Runnable> workQueue)
		{
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		}

		public void beforeExecute(Thread t, Runnable r)
		{
			super.beforeExecute(t, r);
		}

		public void afterExecute(Runnable r, Throwable t)
		{
		    mLock.lock();
	        FileHttpTask taskItem = (FileHttpTask) r;
	        String id = taskItem.getIdentifier();
	        mTaskQueue.remove(id);
	        mLock.unlock();
			super.afterExecute(r, t);
		}
	}

	public boolean cancel(String id)
	{
		boolean rc = false;
		// tryLock does not wait: if another thread holds the lock, this returns false. It also
		// returns false for an id that is not in the map.
		if (mLock.tryLock())
		{
			FileHttpTask task = mTaskQueue.get(id);
			if (task != null)
			{
				task.cancelHttpTask();
				mTaskQueue.remove(id);
				rc = true;
			}
			mLock.unlock();
		}
		return rc;
	}

	public Boolean commit(FileHttpPackage reqPackage)
	{
		// Always reports true, whether or not the task was queued.
		run(reqPackage);
		return true;
	}
}
