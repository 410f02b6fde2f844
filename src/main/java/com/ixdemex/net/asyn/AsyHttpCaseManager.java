/*
 * Runs HTTP requests on a thread pool and delivers each result back through a Handler. commit
 * checks a package, and run wraps it in an AsyHttpTask bound to receiveHandle, records it in
 * mTaskQueue under the package id, and hands it to the pool. When the task finishes, afterExecute
 * removes its entry. cancel looks the task up by the same id to stop it early. mTaskQueue is
 * shared by calling threads and pool threads, so after init every read or write of it happens
 * while holding mLock.
 */
package com.ixdemex.net.asyn;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixdemex.common.Defines;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.CookieStore;

public class AsyHttpCaseManager {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static AsyHttpCaseManager mInstance = null;

    /**
     * Queued or running tasks, keyed by request id. A second task with an id already present
     * overwrites the earlier entry, so only the later one can then be cancelled.
     */
    private HashMap<String, AsyHttpTask> mTaskQueue;

    private ThreadPoolExecutor mThreadPoolExecutor = null;

    private BlockingQueue<Runnable> mBlockingQueue = null;

    private CookieStore mCookieStore = null;

    private ReentrantLock mLock;

    /**
     * The no-argument Handler constructor binds this to the Looper of the thread that first calls
     * getInstance, so onResponse runs on that thread. A message missing either bundle entry is
     * dropped without a callback.
     */
    private Handler receiveHandle  = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            AsyHttpReqPackage reqPackage = (AsyHttpReqPackage) bundle.getSerializable("package");
            AsyHttpMessage httpMessage = (AsyHttpMessage) bundle.getSerializable("msg");
            if(httpMessage != null && reqPackage != null){
                reqPackage.onResponse(httpMessage);
            }
        }
    };

    public final static String getHost(){
        return Defines.host;
    }

    private AsyHttpCaseManager() {

    }

    /**
     * init runs once, inside the synchronized block, right after the single instance is
     * constructed.
     */
    public static AsyHttpCaseManager getInstance() {
        if (mInstance == null) {
            synchronized (AsyHttpCaseManager.class) {
                if (mInstance == null) {
                    mInstance = new AsyHttpCaseManager();
                    mInstance.init();
                }
            }
        }
        return mInstance;
    }

    private void init() {
        mLock = new ReentrantLock();
        clearCookie();
        // For example, 4 processors give a core size of 10 and a maximum of 20. ThreadPoolExecutor
        // adds threads beyond the core size only when its queue is full, and the unbounded
        // LinkedBlockingQueue below never fills, so extra tasks wait in the queue.
        int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        int CORE_POOL_SIZE = CPU_COUNT * 2 + 2;
        int MAX_POOL_SIZE = CORE_POOL_SIZE * 2;
        int KEEP_ALIVE = 30;
        mBlockingQueue = new LinkedBlockingQueue<Runnable>();
        mThreadPoolExecutor = new AsyHttpExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, mBlockingQueue);
        mTaskQueue = new HashMap<String, AsyHttpTask>();
    }

    public void setCookie(CookieStore cookie) {
        this.mCookieStore = cookie;
    }

    public CookieStore getCookie() {
        return this.mCookieStore;
    }

    public void clearCookie() {
        this.mCookieStore = null;
    }
    
    /**
     * The task is put into the map before execute. Otherwise a fast task could reach afterExecute
     * and remove its id before the put, leaving a stale entry.
     */
    private void run(AsyHttpReqPackage reqPack){
        AsyHttpTask task = new AsyHttpTask(reqPack, receiveHandle);
        mLock.lock();
        mTaskQueue.put(reqPack.getId(), task);
        mLock.unlock();
        mThreadPoolExecutor.execute(task);
    }

    /**
     * tryLock returns at once if the lock is held, so this can return false even when the task
     * exists. It returns true only when an entry was found, told to stop and removed.
     */
    public boolean cancel(String identifier) {
        boolean rc = false;
        if (mLock.tryLock()) {
            AsyHttpTask task = mTaskQueue.get(identifier);
            if (task != null) {
                task.cancelHttpTask();
                mTaskQueue.remove(identifier);
                rc = true;
            }

            mLock.unlock();
        }

        return rc;
    }

    /**
     * Returns true in both branches. A package that fails check is never run, so its onResponse is
     * never called.
     */
    public Boolean commit(AsyHttpReqPackage reqPackage) {
        if(reqPackage.check() == false){
            return true;
        }
        
        run(reqPackage);
        return true;
    }

    /**
     * Pool whose afterExecute removes each finished task's map entry under the same lock that run
     * and cancel use.
     */
    public class AsyHttpExecutor extends ThreadPoolExecutor {

        public AsyHttpExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        @Override
        public void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
        }

        @Override
        public void afterExecute(Runnable r, Throwable t) {
            mLock.lock();
            // The cast holds because run is the only code shown that submits work to this pool,
            // and it submits only AsyHttpTask instances.
            AsyHttpTask taskItem = (AsyHttpTask) r;
            String id = taskItem.getIdentifier();
            mTaskQueue.remove(id);
            mLock.unlock();

            super.afterExecute(r, t);
        }
    }
}
