/*
 * Drives AnnounceSettingsActivity through its rows and dialogs and checks three things for each:
 * what it stores in the shared preferences, what its summary shows, and what it passes to the
 * text-to-speech shadow. In every dialog OK stores and Cancel discards. Stored values are read
 * back through AnnouncerPrefs or the raw keys, and CallServices reads them too when it speaks a
 * call announcement. The helpers open a row's dialog, click ids in order and then run the main
 * looper's due work.
 */
package com.qualanix.caller.name.announcer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualanix.caller.name.announcer.AppTest;
import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.listener.CallReceiver;
import com.qualanix.caller.name.announcer.service.CallServices;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** Job 7: the announce settings screen, its test voice and its mode, volume and rate dialogs. */
public class AnnounceSettingsTest extends AppTest {
    private AnnounceSettingsActivity screen;

    @Before
    public void setUp() {
        // Registers English and Spanish voices, each with variant x, as available, so the screen's
        // language checks succeed.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "x"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES", "x"));
        screen = Robolectric.setupActivity(AnnounceSettingsActivity.class);
    }

    static int param(TextToSpeech tts, String key) {
        // Reads the engine's private parameter bundle by reflection. The screen stores rate and
        // pitch there as whole percentages, so a rate of 1.5 reads back as 150.
        return ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(key);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private Dialog open(int row) {
        screen.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
        // Runs the work the clicks posted to the main looper, such as a summary update, before the
        // test asserts.
        idle(0);
    }

    @Test
    public void testVoiceSpeaksTheSampleAtTheStoredLanguageRateAndPitchOnceTheEngineIsReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Language and pitch are written straight to the preferences, as if saved earlier, and the
        // test voice uses them when it speaks.
        prefs().edit().putString("key1", "spa").putFloat("pitch", 1.2f).commit();
        click(open(R.id.parent_announcer_speed), R.id.fast_radioButton, R.id.battery_setting_bt_ok);
        assertEquals("Fast", text(R.id.announce_speed_value));

        // The button stays disabled until the engine reports success, so no sample is sent to an
        // engine that is not ready.
        assertFalse(screen.findViewById(R.id.test_voice_button).isEnabled());
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(screen.findViewById(R.id.test_voice_button).isEnabled());
        screen.findViewById(R.id.test_voice_button).performClick();

        assertEquals("This is how your announcements will sound.", shadowOf(tts).getLastSpokenText());
        // The stored language comes back as the engine's three-letter ISO language code.
        assertEquals("spa", shadowOf(tts).getCurrentLanguage().getISO3Language());
        assertEquals(150, param(tts, TextToSpeech.Engine.KEY_PARAM_RATE));
        // Pitch 1.2 arrives in the parameter bundle as 120.
        assertEquals(120, param(tts, TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    @Test
    public void modeDialogStoresTheModesOnlyWithOneOnAndTheSummaryFollows() {
        // Fresh install: only normal mode is on by default.
        assertEquals("Normal mode", text(R.id.announce_mode_value));
        click(open(R.id.parent_announcer_for_mode), R.id.rlVibrateMode, R.id.rlSilentMode, R.id.battery_setting_bt_ok);
        assertTrue(AnnouncerPrefs.isVibrateModeEnabled(app) && AnnouncerPrefs.isSilentModeAnnounce(app));
        // The summary lists the enabled modes in a fixed order, joined by a comma and a space.
        assertEquals("Normal mode, Vibrate mode, Silent mode", text(R.id.announce_mode_value));

        // All three off: refused with a message, nothing stored, the dialog stays to correct it.
        Dialog dialog = open(R.id.parent_announcer_for_mode);
        click(dialog, R.id.rlNormalMode, R.id.rlVibrateMode, R.id.rlSilentMode, R.id.battery_setting_bt_ok);
        assertEquals("Please select at least one option.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        click(dialog, R.id.battery_setting_bt_cancel);
        assertTrue(AnnouncerPrefs.isNormalModeEnabled(app) && AnnouncerPrefs.isVibrateModeEnabled(app)
                && AnnouncerPrefs.isSilentModeEnabled(app));

        // Cancel stores nothing either; one mode left on is stored.
        click(open(R.id.parent_announcer_for_mode), R.id.rlNormalMode, R.id.battery_setting_bt_cancel);
        assertTrue(AnnouncerPrefs.isNormalModeEnabled(app));
        // Turning normal and vibrate off leaves silent as the one mode stored as on.
        click(open(R.id.parent_announcer_for_mode), R.id.rlNormalMode, R.id.rlVibrateMode, R.id.battery_setting_bt_ok);
        assertFalse(AnnouncerPrefs.isNormalModeAnnounce(app) || AnnouncerPrefs.isVibrateModeEnabled(app));
        assertEquals("Silent mode", text(R.id.announce_mode_value));
    }

    @Test
    public void volumeDialogStoresTheCallAndSmsVolumesThatTheServicesUse() {
        Dialog dialog = open(R.id.parent_announcer_volumes);
        // The dialog opens at the stored call volume, 70 by default.
        assertEquals("70%", ((TextView) dialog.findViewById(R.id.call_setting_volume_count)).getText().toString());
        SeekBar call = dialog.findViewById(R.id.call_setting_volume_seekbar);
        call.setProgress(40);
        // Releasing the slider plays the sample at that share of the stream's range.
        shadowOf(call).getOnSeekBarChangeListener().onStopTrackingTouch(call);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The integer share of the stream maximum: 40 * max / 100.
        assertEquals(40 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) dialog.findViewById(R.id.sms_setting_volume_seekbar)).setProgress(90);
        // The percentage label follows the slider as it moves, before OK is pressed.
        assertEquals("90%", ((TextView) dialog.findViewById(R.id.sms_setting_volume_count)).getText().toString());
        click(dialog, R.id.battery_setting_bt_ok);
        assertFalse(dialog.isShowing());
        // getGlobalVolume reads the SMS key, so this 90 is the SMS value.
        assertEquals(90, AnnouncerPrefs.getGlobalVolume(app));

        // Cancel keeps what was stored.
        dialog = open(R.id.parent_announcer_volumes);
        ((SeekBar) dialog.findViewById(R.id.call_setting_volume_seekbar)).setProgress(10);
        click(dialog, R.id.battery_setting_bt_cancel);
        // getVolume reads the call key, so the earlier 40 is still stored.
        assertEquals(40, AnnouncerPrefs.getVolume(app));

        // CallServices reads the caller name from this static field.
        CallReceiver.callerName = "Ada";
        ServiceController<CallServices> service = Robolectric.buildService(CallServices.class).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // 2.5 simulated seconds for the service to start speaking.
        idle(2500);
        // The service is destroyed before the assertions, so whatever it does on shutdown has
        // already run.
        service.destroy();
        assertEquals("Call from Ada", shadowOf(tts).getLastSpokenText());
        // The stored call volume of 40 becomes an engine volume of 0.4.
        assertEquals(0.4f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);
    }

    @Test
    public void eachSpeechRateStoresItsRateAndNameAndCancelStoresNothing() {
        int[] radios = {R.id.very_slow_radioButton, R.id.slow_radioButton, R.id.normal_radioButton,
                R.id.fast_radioButton, R.id.very_fast_radioButton};
        String[] names = {"Very slow", "Slow", "Normal", "Fast", "Very fast"};
        // Rates are paired by index with the radios and the names.
        float[] rates = {0.5f, 0.75f, 1.0f, 1.5f, 2.0f};
        assertEquals("Normal", text(R.id.announce_speed_value));
        for (int i = 0; i < radios.length; i++) {
            Dialog dialog = open(R.id.parent_announcer_speed);
            // The dialog's own sample engine; clicking a radio sets its rate at once, before OK.
            TextToSpeech sample = ShadowTextToSpeech.getLastTextToSpeechInstance();
            click(dialog, radios[i]);
            // Math.round(0.75f * 100) is 75, which matches the whole-percent rate in the bundle.
            assertEquals(Math.round(rates[i] * 100), param(sample, TextToSpeech.Engine.KEY_PARAM_RATE));
            click(dialog, R.id.battery_setting_bt_ok);
            assertEquals(rates[i], prefs().getFloat("rate", 0), 0);
            assertEquals(names[i], prefs().getString("rateName", null));
            assertEquals(names[i], text(R.id.announce_speed_value));
            // Reopening the dialog shows the stored rate's radio as checked.
            assertTrue(((RadioButton) open(R.id.parent_announcer_speed).findViewById(radios[i])).isChecked());
            click(ShadowDialog.getLatestDialog(), R.id.battery_setting_bt_cancel);
        }
        click(open(R.id.parent_announcer_speed), R.id.slow_radioButton, R.id.battery_setting_bt_cancel);
        // After the loop the stored rate is Very fast, 2.0; the cancelled Slow choice changes
        // neither the rate nor the summary.
        assertEquals(2.0f, prefs().getFloat("rate", 0), 0);
        assertEquals("Very fast", text(R.id.announce_speed_value));
    }

    @Test
    public void ttsSettingsAndDataRowsStartTheirIntentsAndTheInfoRowShowsItsDialog() {
        screen.findViewById(R.id.parent_tts_engines).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.settings.TTS_SETTINGS", settings.getAction());
        // Masking with NEW_TASK checks only that flag, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        screen.findViewById(R.id.parent_download_tts).performClick();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.parent_speak_language).performClick();
        assertEquals(SelectLanguageActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.parent_info).performClick();
        // The info row opens an AlertDialog, read back through the AlertDialog shadow.
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("Text-to-speech", shadowOf(info).getTitle().toString());
        assertEquals(screen.getString(R.string.tts_dialog_message), shadowOf(info).getMessage().toString());
    }
}
