package com.home.projection.testing;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

public class Loopers {
    public interface Condition {
        boolean met();
    }

    /**
     * Runs main-looper tasks until the condition holds (background work posts back), or 5 s.
     */
    public static void idleUntil(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) return;
            Thread.sleep(10);
        }
    }
}
