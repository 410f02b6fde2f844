package com.ixdemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdemex.backend.Backend;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.net.file.FileHttpCaseManager;
import com.ixdemex.service.AccountService;
import com.ixdemex.view.app.AppEntry;
import com.ixdemex.view.hall.HallHome;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Base of the app's tests: the backend stand-in runs before the app starts, and the helpers drive
 * the app as a user does, starting each screen that the one before asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @BeforeClass
    public static void server() {
        TestServer.backend();
    }

    /** The requests a test started answer within it, not in the next test. */
    @After
    public void settle() throws Exception {
        ThreadPoolExecutor asy = pool(AsyHttpCaseManager.getInstance());
        ThreadPoolExecutor file = pool(FileHttpCaseManager.getInstance());
        TestServer.waitFor(() -> asy.getActiveCount() + asy.getQueue().size() + file.getActiveCount() + file.getQueue().size() == 0);
        ShadowLooper.idleMainLooper();
    }

    /** Waits, with the main looper held, until the requests started so far have answered. */
    public static void answered() throws Exception {
        ThreadPoolExecutor asy = pool(AsyHttpCaseManager.getInstance());
        TestServer.waitFor(() -> asy.getActiveCount() + asy.getQueue().size() == 0, false);
    }

    private static ThreadPoolExecutor pool(Object manager) throws Exception {
        java.lang.reflect.Field f = manager.getClass().getDeclaredField("mThreadPoolExecutor");
        f.setAccessible(true);
        return (ThreadPoolExecutor) f.get(manager);
    }

    /** Puts h in place of the backend's handler of the action ("/x.do?y"), and returns the one it replaced. */
    @SuppressWarnings("unchecked")
    public static Backend.Handler answer(String action, Backend.Handler h) throws Exception {
        java.lang.reflect.Field f = Backend.class.getDeclaredField("handlers");
        f.setAccessible(true);
        return ((Map<String, Backend.Handler>) f.get(TestServer.backend())).put(action, h);
    }

    /** The user drags the list down: it scrolls to its top, then its header is pulled and let go. */
    public static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int y = 20; y <= 3000; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 50, 3000, 0));
    }

    /** Stores a phone account as a past sign-in does, so the app signs it in again at start. */
    public static void storedAccount(String phone, String password) {
        AccountService.setCode(phone);
        AccountService.setType("0");
        AccountService.setPassword(password);
        AccountService.setState("1");
    }

    /** Starts the app from its launcher with a stored account and returns the hall it reaches. */
    public static HallHome hall(String phone, String password) {
        storedAccount(phone, password);
        AppEntry entry = start(AppEntry.class, new Intent());
        return (HallHome) next(entry);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the screen that the given one starts, and starts it (an activity-alias is followed). */
    public static Activity next(Activity from) {
        TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityInfo info = intent.resolveActivityInfo(from.getPackageManager(), 0);
        assertNotNull("no activity for " + intent, info);
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        try {
            return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result that the finished screen set back to the screen that started it. */
    public static void returnResult(Activity from, Activity finished) {
        Intent started = finished.getIntent();
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Clicks v, or the nearest parent that listens for clicks, as a finger on v does. */
    public static void tap(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The screen that from has just asked to start, checked to be of the given class (not started here). */
    public static Intent opened(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
