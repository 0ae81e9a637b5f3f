/*
 * Checks when the flash alert blinks the camera torch, and that the flashlight screen stores the
 * settings the blinker reads. Calls and notifications from chosen apps can blink the torch,
 * subject to battery level, ringer-mode switches, a do-not-disturb window and the master switches.
 * setUp registers a torch callback that appends each switch, stamped with uptime, to a shared
 * list. act() clears that list and the blinker singleton before each action. blinks() then waits
 * in real time, without moving the clock, until the blinker is done, and reduces the list to on
 * and off states. The list is synchronized because it is read during that real-time wait while the
 * callback may still be adding to it.
 */
package com.qualanix.caller.name.announcer.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.qualanix.caller.name.announcer.AppTest;
import com.qualanix.caller.name.announcer.NotificationService;
import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.activities.FlashlightAlertActivity;
import com.qualanix.caller.name.announcer.prefs.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Jobs 9 to 11: the torch blinks on calls and notifications as the flashlight screen sets it. */
public class FlashAlertTest extends AppTest {
    /**
     * Made the default SMS package, so its notifications blink without being in the picked-apps
     * list.
     */
    private static final String SMS_APP = "com.example.sms";

    /** Each torch switch, as "on@ms" or "off@ms" on the clock. */
    private final List<String> torch = Collections.synchronizedList(new ArrayList<>());
    private AudioManager audio;
    private AppPreferences settings;

    @Before
    public void setUp() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" gives the torch callback a device to report on.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Every torch change lands in the list stamped with the uptime clock; gaps() later
        // subtracts those stamps.
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add((enabled ? "on@" : "off@") + SystemClock.uptimeMillis());
            }
        }, null);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Normal ringer mode and 80% battery form the baseline in which a ringing call blinks
        // once; each test changes one factor from here.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        settings = AppPreferences.getInstance(app);
        setBattery(80);
    }

    /**
     * Waits, without moving the clock, until the blinker that the last act configured has finished,
     * and returns the torch switches since the act began.
     */
    private List<String> blinks() throws InterruptedException {
        // A five-second real-time cap stops a blinker that never finishes from hanging the test.
        long end = System.currentTimeMillis() + 5000;
        // Keeps waiting while a blinker exists and either nothing has switched yet, it still runs,
        // or the last switch left the torch on. With no blinker instance the loop exits at once,
        // so an action that blinks nothing returns an empty list without waiting.
        while (FlashlightBlinker.instance != null && System.currentTimeMillis() < end
                && (torch.isEmpty() || FlashlightBlinker.instance.isRunning()
                || torch.get(torch.size() - 1).startsWith("on"))) {
            Thread.sleep(10);
        }
        List<String> states = new ArrayList<>();
        for (String s : torch) {
            // Drops the timestamp, keeping only "on" or "off".
            states.add(s.substring(0, s.indexOf('@')));
        }
        return states;
    }

    private void act() {
        // Clearing the instance lets blinks() tell a blinker created by this action from one left
        // over from the previous action.
        FlashlightBlinker.instance = null;
        torch.clear();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * A call rings, with its broadcast, and ends; returns the torch switches it led to. The end
     * reaches the listeners only: the host would deliver the idle broadcast's own first callback
     * inside listen(), before the listener is registered, so its self-removal would not hold.
     */
    private List<String> ring() throws InterruptedException {
        act();
        // The shadow's call state and the broadcast both report ringing, so code reading either
        // one sees the same call.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
        idle(0);
        List<String> blinks = blinks();
        // The call ends only after the switches are collected, so the pattern is read while the
        // call still rings, and the next ring starts from idle.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        return blinks;
    }

    /**
     * One on followed by one off; NONE means the torch never switched.
     */
    private static final List<String> ONE_BLINK = Arrays.asList("on", "off");
    private static final List<String> NONE = Collections.emptyList();

    @Test
    public void ringingBlinksTheTorchOnlyWithTheBatteryAboveTheThreshold() throws Exception {
        // 80% blinks while 50% and 40% do not, so the default threshold is at least 50 and below
        // 80.
        assertEquals(ONE_BLINK, ring());
        setBattery(40);
        assertEquals(NONE, ring());
        setBattery(50);
        assertEquals(NONE, ring());
    }

    @Test
    public void eachRingerModeBlinksOnlyWhenItsSwitchIsOn() throws Exception {
        // With the silent switch off, silent mode stays dark; vibrate still blinks, so its switch
        // starts on; normal mode stays dark once its switch is turned off.
        settings.setSilentEnabled(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(NONE, ring());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(ONE_BLINK, ring());
        settings.setNormalEnabled(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(NONE, ring());
    }

    @Test
    public void doNotDisturbKeepsTheTorchOffInsideItsWindowOnly() throws Exception {
        // Two windows four hours wide, one around now and one around twelve hours later; at any
        // hour one of them wraps past midnight and the other does not.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Adding 22 modulo 24 steps back two hours without going negative, and times are stored as
        // hour * 100; at hour 9 this gives 700 and 1100, while at hour 23 it gives 2100 and 100.
        int twoBefore = (hour + 22) % 24 * 100;
        int twoAfter = (hour + 2) % 24 * 100;
        settings.setDndEnabled(true);
        settings.setDndStart(twoBefore);
        settings.setDndStop(twoAfter);
        // Start before stop gives the window around now, so the ring stays dark.
        assertEquals(NONE, ring());
        // Swapped, the window runs from two hours after now round to two hours before, leaving out
        // the current hour, so the ring blinks; of the two orderings, exactly one always wraps
        // past midnight.
        settings.setDndStart(twoAfter);
        settings.setDndStop(twoBefore);
        assertEquals(ONE_BLINK, ring());
        // With DND off, even the window around now no longer blocks the blink.
        settings.setDndEnabled(false);
        settings.setDndStart(twoBefore);
        settings.setDndStop(twoAfter);
        assertEquals(ONE_BLINK, ring());
    }

    @Test
    public void theMasterAndCallSwitchesOffKeepTheTorchOff() throws Exception {
        settings.setFlashAlert(false);
        assertEquals(NONE, ring());
        settings.setFlashAlert(true);
        settings.setCallEnabled(false);
        assertEquals(NONE, ring());
    }

    /** Posts a notification to the bound listener service; returns the torch switches it led to. */
    private List<String> post(NotificationService service, String pkg) throws InterruptedException {
        // Only the package changes between calls; the sender and the text stay fixed.
        act();
        post(service, pkg, null, "Grace Hopper", "Meeting at noon");
        return blinks();
    }

    @Test
    public void notificationsFromPickedAppsAndTheSmsAppBlinkTheirCounts() throws Exception {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        // The chat app is picked through the JSON list stored under apps_list in the data1
        // preferences.
        app.getSharedPreferences("data1", 0).edit()
                .putString("apps_list", "[{\"name\":\"Chat\",\"number\":\"com.example.chat\"}]").commit();
        settings.setNotiEnabled(true);
        // The counts below show that a picked app blinks notiTimes (2) times, while the SMS app
        // blinks times (1) time.
        settings.setNotiTimes(2);
        settings.setTimes(1);
        NotificationService service = boundNotificationService();

        assertEquals(Arrays.asList("on", "off", "on", "off"), post(service, "com.example.chat"));
        assertEquals(ONE_BLINK, post(service, SMS_APP));
        // An app that is neither picked nor the SMS default gives no blink.
        assertEquals(NONE, post(service, "com.example.other"));

        // A low battery stops the blink, not the announcement.
        setBattery(30);
        // At 30% battery the SMS notification no longer blinks, yet it is still spoken.
        assertEquals(NONE, post(service, SMS_APP));
        idle(3000);
        // The spoken line joins the sender and the lower-cased body with two spaces.
        assertEquals("Message from Grace Hopper  meeting at noon",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void theFlashlightScreenStoresWhatTheBlinkerUses() throws Exception {
        FlashlightAlertActivity screen = Robolectric.setupActivity(FlashlightAlertActivity.class);
        screen.findViewById(R.id.rlflashSetting).performClick();
        Dialog pattern = ShadowDialog.getLatestDialog();
        act();
        // Choosing the alert pattern previews it at once.
        pattern.findViewById(R.id.alert_radioButton).performClick();
        List<String> preview = blinks();
        assertEquals(Arrays.asList("on", "off", "on", "off"), preview);
        // Three gaps between four switches: on for 150 ms, off for 550 ms, then on for 150 ms
        // again.
        assertEquals(Arrays.asList(150L, 550L, 150L), gaps());
        ((SeekBar) pattern.findViewById(R.id.sms_setting_times_seekbar)).setProgress(4);
        // OK stores the previewed pattern's 150 and 550 ms and seek bar progress 4 as times 4.
        pattern.findViewById(R.id.battery_setting_bt_ok).performClick();
        assertEquals(150, settings.getCallOn());
        assertEquals(550, settings.getCallOff());
        assertEquals(4, settings.getTimes());

        screen.findViewById(R.id.rlBattery).performClick();
        Dialog battery = ShadowDialog.getLatestDialog();
        ((SeekBar) battery.findViewById(R.id.battery_setting_onlength_seekbar)).setProgress(17);
        battery.findViewById(R.id.battery_setting_bt_ok).performClick();
        assertEquals(85, settings.getBattery());
        assertEquals("85 %", ((TextView) screen.findViewById(R.id.tvBatteryPercent)).getText().toString());
        // The 80% battery from setUp is now below the 85 threshold, so a ringing call stays dark.
        assertEquals(NONE, ring());

        ((SwitchCompat) screen.findViewById(R.id.ivDNDTitle)).setChecked(true);
        screen.findViewById(R.id.rlDNDStart).performClick();
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 22:30 is stored as 2230, hour * 100 + minute, the same form the DND test uses.
        start.updateTime(22, 30);
        start.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // Turning the DND switch on stored dndEnabled before the time was picked.
        assertTrue(settings.isDndEnabled());
        assertEquals(2230, settings.getDndStart());
        assertEquals("22:30", ((TextView) screen.findViewById(R.id.tvDNDStartTime)).getText().toString());
    }

    /** The times between the torch switches of the last act, in ms. */
    private List<Long> gaps() {
        List<Long> gaps = new ArrayList<>();
        // Subtracts consecutive timestamps, so n switches give n - 1 gaps; fewer than two switches
        // give an empty list.
        for (int i = 1; i < torch.size(); i++) {
            gaps.add(at(torch.get(i)) - at(torch.get(i - 1)));
        }
        return gaps;
    }

    private static long at(String s) {
        return Long.parseLong(s.substring(s.indexOf('@') + 1));
    }

    @Test
    public void theMasterSwitchGatesTheRowsAndSmsAlertsNeedListenerAccess() {
        FlashlightAlertActivity screen = Robolectric.setupActivity(FlashlightAlertActivity.class);
        // SMS alerts start off; without listener access, switching them on is reverted and the
        // notification access dialog is shown.
        assertFalse(settings.isSmsEnabled());
        ((SwitchCompat) screen.findViewById(R.id.ivSMSOnOff)).setChecked(true);
        assertFalse(((SwitchCompat) screen.findViewById(R.id.ivSMSOnOff)).isChecked());
        assertFalse(settings.isSmsEnabled());
        assertEquals(screen.getString(R.string.noti_title),
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Listing the service as package/class in enabled_notification_listeners gives the
        // listener access the row checks, so the switch then stays on.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationService.class.getName());
        screen.findViewById(R.id.rlSMSOnOff).performClick();
        ((SwitchCompat) screen.findViewById(R.id.ivSMSOnOff)).setChecked(true);
        assertTrue(settings.isSmsEnabled());

        ((SwitchCompat) screen.findViewById(R.id.ivFlashOnOff)).setChecked(false);
        assertFalse(settings.isFlashAlert());
        assertFalse(screen.findViewById(R.id.rlCallOnOff).isClickable());
        assertFalse(screen.findViewById(R.id.ivNormalMode).isEnabled());
        assertEquals(screen.getColor(R.color.lollipop_light_text_disable),
                ((TextView) screen.findViewById(R.id.tvBattery)).getCurrentTextColor());
        ((SwitchCompat) screen.findViewById(R.id.ivFlashOnOff)).setChecked(true);
        assertTrue(screen.findViewById(R.id.rlCallOnOff).isClickable());
        assertTrue(screen.findViewById(R.id.ivNormalMode).isEnabled());
    }
}
