/*
 * Blinks the flashlight for incoming calls. Each phone-state broadcast samples the battery and
 * registers a fresh call-state listener. When that listener sees ringing, it weighs the ringer
 * mode, the alert preferences, a battery threshold and an optional do-not-disturb window, and if
 * all pass it starts a configured FlashlightBlinker on its own thread. Idle and off-hook
 * unregister the listener and stop a running blinker. The fields are filled by onReceive and read
 * later by the inner listener it registers, and a volume-change broadcast stops the shared blinker
 * when flash is reported disabled.
 */
package com.qualanix.caller.name.announcer.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.qualanix.caller.name.announcer.flashlight.FlashlightBlinker;
import com.qualanix.caller.name.announcer.prefs.AppPreferences;

import debug.util.log.DebugLog;

import java.util.Calendar;

public class CallEvent extends BroadcastReceiver {
    private AppPreferences settings;
    private AudioManager audioManager;
    private FlashlightBlinker flashManager;
    /**
     * Set from the current ringer mode's preference on each ringing state and passed on to the
     * blinker.
     */
    private boolean ringerAllowed;
    private Context context;
    /**
     * Battery percentage sampled when the phone-state broadcast arrives and compared with the
     * battery threshold while ringing.
     */
    private int batteryLevel;


    // Whether the current time lies in the do-not-disturb window, which may wrap past midnight.
    private boolean isInTimeWindow() {
        // Start and stop are HHMM values like currentTime, and both bounds count as inside. With
        // start 2200 and stop 0600, at 2330 now is not below start, so it stays inside; at 1200 it
        // is below 2200 and above 0600, so it is outside.
        int start = settings.getDndStart();
        int stop = settings.getDndStop();
        boolean isIn = true;
        int now = currentTime();
        if (start < stop) {
            if (now > stop || now < start) {
                isIn = false;
            }
        } else if (start > stop) {
            if (now < start && now > stop) {
                isIn = false;
            }
        } else if (start == stop) {
            if (now != start) {
                isIn = false;
            }
        } else {
            isIn = false;
        }
        return isIn;
    }

    // Current time encoded as HHMM.
    public int currentTime() {
        // For example, 9:05 in the evening gives 21 * 100 + 5 = 2105, so times within one day
        // compare in clock order.
        final Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    public int batteryPercent(Context context) {
        // Registering a null receiver listens for nothing and only returns the last sticky battery
        // broadcast; a null result raises AssertionError.
        final Intent batteryIntent = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            throw new AssertionError();
        }
        int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Level 45 of scale 100 gives 45, and level 3 of scale 4 gives 0.75 * 100 = 75. If either
        // extra is missing, the method reports 50.
        if (rawlevel != -1 && scale != -1) {
            return (int) ((float) rawlevel / scale * 100.0F);
        }
        return 50;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        DebugLog.log("@@@@ CallEvent ***");
        settings = AppPreferences.getInstance(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        final String action = intent.getAction();
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // Sampled here, before the listener runs, so the ringing check uses the level at
            // broadcast time.
            this.batteryLevel = batteryPercent(this.context);
            ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            // On a volume change the shared blinker is stopped only when its isFlashEnabled
            // reports false.
            flashManager = FlashlightBlinker.getInstance();
            if (!flashManager.isFlashEnabled()) {
                flashManager.stop();
            }
        }
    }

    private class CallStateListener extends PhoneStateListener {
        private CallStateListener() {
        }

        @Override
        public void onCallStateChanged(final int callState, String phoneNumber) {
            DebugLog.log("@@@@ CallEvent ***");
            // The values are the TelephonyManager call states: 0 idle, 1 ringing, 2 off-hook. Only
            // ringing can start a blinker. Idle and off-hook end this listener's call, so it stops
            // listening and a later call is judged by its own broadcast.
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Each ringer mode maps to its own preference, and any other mode blocks the
                    // flash.
                    int ringerMode = audioManager.getRingerMode();
                    switch (ringerMode) {
                        case AudioManager.RINGER_MODE_VIBRATE:
                            ringerAllowed = settings.isVibrate();
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            ringerAllowed = settings.isNormalEnabled();
                            break;
                        case AudioManager.RINGER_MODE_SILENT:
                            ringerAllowed = settings.isSilentEnabled();
                            break;
                        default:
                            ringerAllowed = false;
                    }
                    DebugLog.log("@@@@ isOnThisRingerMode *** ==>" + ringerAllowed);
                    DebugLog.log("@@@@ isFlashOnOff *** ==>" + settings.isFlashAlert());
                    DebugLog.log("@@@@ isCall *** ==>" + settings.isCallEnabled());

                    // The battery must be strictly above the threshold, so a level of 40 with a
                    // threshold of 40 does not blink. Do-not-disturb blocks only when it is
                    // enabled and the current time is inside the window.
                    if (settings.isFlashAlert() && settings.isCallEnabled() && batteryLevel > settings.getBattery() && ringerAllowed
                            && (!settings.isDndEnabled() || (settings.isDndEnabled() && !isInTimeWindow()))) {
                        flashManager = FlashlightBlinker.configure(settings.getCallOn(), settings.getCallOff(), 0, ringerAllowed);
                        DebugLog.log("@@@@ callEvent.flashManager");
                        // The blinker runs on its own thread, so this callback returns while it
                        // blinks; flashManager keeps the reference that the stop check below uses.
                        new Thread(flashManager).start();
                    } else {
                        DebugLog.log("@@@@ else");
                    }
            }

            // This runs after every state change but ringing and stops the blinker this receiver
            // last configured if it is still running.
            if ((callState != TelephonyManager.CALL_STATE_RINGING) && (flashManager != null) && (flashManager.isRunning())) {
                flashManager.stop();
            }
        }
    }
}
