/*
 * A process-wide cooldown measured on the boot clock, so wall-clock changes do not affect it;
 * before any start it reports not running.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/**
 * One process-wide countdown: running from start(ms) until ms have passed.
 */
public class AdTimer {
    private static long endTime;

    public static void start(long millis) {
        endTime = SystemClock.elapsedRealtime() + millis;
    }

    public static boolean isRunning() {
        return SystemClock.elapsedRealtime() < endTime;
    }
}
