/*
 * Test helpers that advance Robolectric's paused main looper in 10 ms steps while real threads
 * finish network work, so that callbacks those threads post to the main thread actually run. until
 * polls a condition and gives up after ten seconds; settle simply keeps running for a fixed time.
 */
package com.belvodor.chitika;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper in small steps while Volley's threads talk to the stand-in server. */
public final class Idle {

    private Idle() {
    }

    public static void until(Callable<Boolean> done) throws Exception {
        // The deadline uses wall-clock time, so a condition that never holds fails the test with
        // an AssertionError instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            // The real sleep gives background threads time to progress; idleFor then runs the
            // main-looper tasks that fall due within the next 10 ms of virtual time.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public static void settle(long millis) throws Exception {
        // The time is run in whole 10 ms steps, so 100 gives ten steps and 25 gives three.
        for (long waited = 0; waited < millis; waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
