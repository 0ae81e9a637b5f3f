/*
 * Sets up each Robolectric test as a fresh install and gives subclasses helpers that drive the app
 * the way the system does: launching the launcher activity, binding the notification listener,
 * posting notifications and setting the battery level. Robolectric supplies a new Application and
 * empty preferences for every test, and freshInstall clears the static state that would otherwise
 * outlive a test. The idle helpers advance the main looper's simulated clock, so delayed posts run
 * without real waiting.
 */
package com.qualanix.caller.name.announcer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.qualanix.caller.name.announcer.flashlight.FlashlightBlinker;
import com.qualanix.caller.name.announcer.prefs.AppPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        // AppPreferences keeps its instance in a private static field, so it is cleared by
        // reflection; the other two statics can be reached directly. Without these resets, a value
        // cached by one test would leak into the next.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        FlashlightBlinker.instance = null;
        NotificationService.isRunning = false;
        // AsyncTask background work runs on the calling thread instead of a pool, and the results
        // still reach the main looper, which the idle helpers run.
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
        // The five-second limit is wall-clock time for the app's real threads. Each idle(10_000)
        // moves the simulated clock ten seconds, so any delayed post falls due. On timeout the
        // loop just returns, and the caller's assertions then report what was actually said.
        long end = System.currentTimeMillis() + 5000;
        idle(10_000);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(10_000);
        }
    }

    /** Launches the manifest's MAIN/LAUNCHER activity, as the home screen does. */
    protected Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The first matching activity is used; get(0) throws if the manifest declares no launcher
        // activity.
        String name = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        intent.setClassName(app, name);
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** The notification listener, created and bound as Android binds it once access is given. */
    protected static NotificationService boundNotificationService() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onBind(new Intent("android.service.notification.NotificationListenerService"));
        return service;
    }

    /** Posts an app's notification to the listener, as the system does. */
    protected void post(NotificationService service, String pkg, String tag, CharSequence title, String text) {
        Notification notification = new Notification.Builder(app, "messages")
                .setContentTitle(title).setContentText(text).build();
        // Notification id 1, initial pid 0 and a post time of now; the tag passed in is the tag
        // the service sees.
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, tag, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    /** The sticky battery broadcast that the flash checks read. */
    protected void setBattery(int percent) {
        // With a scale of 100, the level is the percentage itself.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }
}
