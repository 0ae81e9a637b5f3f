package com.qualanix.caller.name.announcer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import com.qualanix.caller.name.announcer.flashlight.FlashlightBlinker;
import com.qualanix.caller.name.announcer.prefs.AppPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's Robolectric tests: a fresh install each test, with the app's singletons
 * cleared and its AsyncTasks run in line.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        FlashlightBlinker.instance = null;
        NotificationService.isRunning = false;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The "SpeakCallerName" preferences that the services and settings screens share. */
    protected SharedPreferences prefs() {
        return app.getSharedPreferences("SpeakCallerName", 0);
    }

    /** Runs the main looper's tasks due within the next ms milliseconds. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles the main looper until the condition holds, giving the app's own threads (repeat
     * delays, the flash blinker) up to five seconds to post their work.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        idle(10_000);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(10_000);
        }
    }

    /** The sticky battery broadcast that the flash checks read. */
    protected void setBattery(int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }
}
