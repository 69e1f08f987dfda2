package cn.brivovia.gamemanager;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock: SystemClock.sleep blocks the calling thread as on a device, where Robolectric's
 * own clock would only move its time on and let polling threads spin. Host.run moves the time on
 * as real time passes.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Resetter
    public static synchronized void reset() {
        ShadowPausedSystemClock.reset();
    }
}
