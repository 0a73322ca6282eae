package com.valdelix;

import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: waits in real time for the app's threads while running the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /**
     * Clears the support FileProvider's static path cache: its roots hold the previous test's
     * storage folders. Call before and after a test that makes FileProvider URIs.
     */
    public static void resetFileProvider() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app's TCP link to the device stand-in is open. BaseApplication.isDeviceConnected also
     * counts a datagram of the last 3 s, which can be the previous test's device.
     */
    public static boolean linkOpen() {
        try {
            java.lang.reflect.Field socket = BaseApplication.class.getDeclaredField("tcpSocket");
            socket.setAccessible(true);
            return socket.get(BaseApplication.getInstance()) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
