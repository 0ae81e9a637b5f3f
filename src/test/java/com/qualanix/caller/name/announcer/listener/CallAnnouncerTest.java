/*
 * Checks the caller name announcer. A ringing-state broadcast makes the receiver start
 * CallServices, which finds the caller's name in contacts, speaks the configured text around it
 * through text-to-speech, and stops itself. A fake contacts provider knows exactly one number.
 * phoneState() sends the broadcast and startedService() takes the service it started. runService()
 * runs that service with the engine reporting success and returns what it spoke. The tests vary
 * ringer mode, call state, unknown numbers, volume and the settings screen, including the dialogs
 * that store these settings.
 */
package com.qualanix.caller.name.announcer.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.qualanix.caller.name.announcer.AppTest;
import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.activities.CallAnnouncerSettingsActivity;
import com.qualanix.caller.name.announcer.service.CallServices;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs 3 and 4: a ringing call is announced by name, as the call settings screen sets it. */
public class CallAnnouncerTest extends AppTest {
    /**
     * The only number the fake contacts provider knows; any other number gets an empty cursor.
     */
    private static final String ADA = "+15550100";

    /** Contacts, holding one person. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor uses whatever columns the caller asked for, and each row fills them in
            // order as name, number, 1; a projection of another length makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Matched on the last path segment, which is where a phone-lookup URI carries the
            // number.
            if (ADA.equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Ada Lovelace", ADA, 1});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private AudioManager audio;
    /**
     * Set by runService once the service has been seen stopping, and read afterwards by the tests.
     */
    private boolean stopped;

    @Before
    public void setUp() {
        // Registered under the com.android.contacts authority, so lookups through the platform's
        // contacts URIs reach this provider.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        // Makes the "eng" locale available to the shadowed engine, so the service's language setup
        // finds it.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("eng"));
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        setBattery(80);
        // A stored call delay of 0 ms means the announcement does not wait on a delay before
        // speaking.
        prefs().edit().putInt("DelayInMilliSeconds_call", 0).commit();
    }

    private void phoneState(String state, String number) {
        // A null number travels as a null extra, matching a ring whose number is withheld.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle(0);
    }

    /** The service that the last broadcast started, or null. */
    private Intent startedService() {
        // Takes the next started service from the queue, consuming it, and returns it only when it
        // is CallServices; otherwise it returns null.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent != null && CallServices.class.getName().equals(intent.getComponent().getClassName())
                ? intent : null;
    }

    /**
     * Runs the started service as Android would, with the engine ready, until it stops itself
     * (five seconds at most), and returns what it spoke.
     */
    private List<String> runService(Intent intent) throws InterruptedException {
        stopped = false;
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(CallServices.class, intent).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports the engine ready by calling the service's own init listener with SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Reading a stopped service consumes it from the queue, so the |= latches that one
        // sighting into stopped for the assertions that follow.
        idleUntil(() -> (stopped |= shadowOf(app).getNextStoppedService() != null)
                || shadowOf(tts).getSpokenTextList().isEmpty());
        return shadowOf(tts).getSpokenTextList();
    }

    private static void pick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // Clicks the row at that position, the same as tapping a list item in the dialog.
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void ringingCallIsAnnouncedByNameAsTheSettingsScreenSetsIt() throws Exception {
        CallAnnouncerSettingsActivity screen = Robolectric.setupActivity(CallAnnouncerSettingsActivity.class);
        screen.findViewById(R.id.parent_text_befor_caller).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText("Call from");
        ShadowDialog.getLatestDialog().findViewById(R.id.battery_setting_bt_ok).performClick();
        screen.findViewById(R.id.parent_repeat_time).performClick();
        // Repeat option at position 2, then delay option at position 0.
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 2);
        screen.findViewById(R.id.parent_delay_announcement).performClick();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        assertEquals("Call from", ((TextView) screen.findViewById(R.id.text_befor_caller_value)).getText().toString());
        // Position 2 of the repeat list is shown as " 2  times".
        assertEquals(" 2  times", ((TextView) screen.findViewById(R.id.repeat_time_value)).getText().toString());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ADA);
        Intent started = startedService();
        // Music volume is 3 before speaking and must be 3 again afterwards, so the service
        // restores the volume it changed.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        List<String> spoken = runService(started);

        String after = prefs().getString("text_after_caller", "");
        // The spoken line is the before-text, the name and the after-text with no added spaces,
        // repeated twice.
        assertEquals(Collections.nCopies(2, "Call from" + "Ada Lovelace" + after), spoken);
        assertTrue(stopped);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void eachRingerModeAnnouncesOnlyWhenItsSwitchIsOn() {
        // Only the vibrate switch is turned on: silent starts no service, vibrate starts one, and
        // normal starts none once its switch is off.
        AnnouncerPrefs.setVibrateModeEnabled(app, true);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ADA);
        assertNull(startedService());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ADA);
        assertNotNull(startedService());
        AnnouncerPrefs.setNormalModeEnabled(app, false);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ADA);
        assertNull(startedService());
    }

    @Test
    public void duringACallOnlyAnnounceWhenCallReceivedStartsTheAnnouncer() {
        // While off hook, a ring starts nothing unless announceWhenCallReceived is true; after the
        // call goes idle, a ring starts the service even with the flag false.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ADA);
        assertNull(startedService());
        prefs().edit().putBoolean("announceWhenCallReceived", true).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ADA);
        assertNotNull(startedService());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        prefs().edit().putBoolean("announceWhenCallReceived", false).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ADA);
        assertNotNull(startedService());
    }

    @Test
    public void idleAndOffHookStopTheRunningAnnouncer() {
        // CallServices is reported as running, so both idle and off-hook stop it; off-hook also
        // stores CALL_STATUS as true.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CallServices.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());
        assertTrue(prefs().getBoolean("CALL_STATUS", false));
    }

    @Test
    public void aBareNumberIsSpokenAsItselfAndUnknownOnlyWhenThatSwitchIsOn() throws Exception {
        // The trailing space in the before-text is the only space in the spoken line.
        AnnouncerPrefs.setBeforeCallerText(app, "Call from ");
        AnnouncerPrefs.setUnknownCallerName(app, "a private number");
        // A number missing from contacts is spoken as its digits.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550199");
        assertEquals(Collections.nCopies(2, "Call from 5550199"), runService(startedService()));

        // The literal string "Unknown" is spoken as the unknown-caller name.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "Unknown");
        assertEquals(Collections.nCopies(2, "Call from a private number"), runService(startedService()));
        // A ring without the number, as newer platforms send it without call-log access.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        assertEquals(Collections.nCopies(2, "Call from a private number"), runService(startedService()));

        // With unknown announcements off, nothing is spoken, the service still stops, and the
        // volume stays at 3.
        AnnouncerPrefs.setAnnounceUnknownNumber(app, false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "Unknown");
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        assertEquals(Collections.emptyList(), runService(startedService()));
        assertTrue(stopped);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theCallVolumeIsAShareOfTheStreamsRange() {
        // 40 is a percentage of the stream's range, computed with integer division: a maximum of
        // 15 would give 40 * 15 / 100 = 6.
        AnnouncerPrefs.setCallVolume(app, 40);
        // The receiver's static name is set directly, with no broadcast, before the service
        // starts.
        CallReceiver.callerName = "Ada Lovelace";
        ServiceController<CallServices> service = Robolectric.buildService(CallServices.class).create().startCommand(0, 1);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Volume is read after 2000 ms while the service is still alive; destroy() ends it
        // afterwards.
        idle(2000);
        int during = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        service.destroy();
        assertEquals(40 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, during);
    }

    @Test
    public void theMasterSwitchOffGreysTheRowsAndSilencesTheCall() throws Exception {
        CallAnnouncerSettingsActivity screen = Robolectric.setupActivity(CallAnnouncerSettingsActivity.class);
        ((SwitchCompat) screen.findViewById(R.id.switch_call_announcer)).setChecked(false);
        assertFalse(screen.findViewById(R.id.parent_repeat_time).isClickable());
        assertEquals(screen.getColor(R.color.lollipop_light_text_disable),
                ((TextView) screen.findViewById(R.id.repeat_time_tv)).getCurrentTextColor());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, ADA);
        assertEquals(Collections.emptyList(), runService(startedService()));
    }

    @Test
    public void anEmptyUnknownCallerNameIsRefused() {
        CallAnnouncerSettingsActivity screen = Robolectric.setupActivity(CallAnnouncerSettingsActivity.class);
        screen.findViewById(R.id.parent_specify_unknown).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("");
        dialog.findViewById(R.id.battery_setting_bt_ok).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Please enter valid custom name!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Unknown caller", AnnouncerPrefs.getUnknownCallerName(app));

        ((EditText) dialog.findViewById(R.id.edittext)).setText("Someone");
        dialog.findViewById(R.id.battery_setting_bt_ok).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals("Someone", ((TextView) screen.findViewById(R.id.specify_unknown_value)).getText().toString());
    }
}
