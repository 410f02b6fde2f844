package com.ixdemex;

import com.ixdemex.backend.Backend;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The backend stand-in for the tests: one per JVM (per Robolectric sandbox), started on a free port
 * on first use, with "ixdemex.host" pointing at it. Call backend() before the app starts (e.g. in
 * a @BeforeClass), as the app reads the setting at start.
 */
public final class TestServer {

    private static Backend backend;

    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // set on every call: tests of another sandbox (graphics mode) may have pointed it at theirs
        System.setProperty("ixdemex.host", "http://127.0.0.1:" + backend.port());
        return backend;
    }

    /** Runs the main looper until cond holds; fails after about 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        waitFor(cond, true);
    }

    /** Waits until cond holds, running the main looper meanwhile or not; fails after about 10 s. */
    public static void waitFor(BooleanSupplier cond, boolean runLooper) {
        for (int i = 0; i < 1000; i++) {
            if (runLooper) {
                ShadowLooper.idleMainLooper();
            }
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }
}
