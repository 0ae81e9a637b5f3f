/*
 * Tests SelectLanguageActivity, which lists locales from the text-to-speech engine, speaks a
 * preview on tap and stores the choice under key1, key2 and lang. Before each test, five locales
 * are registered with the shadow engine. open() starts the screen, checks that the progress bar
 * shows while the engine starts, then reports SUCCESS to the last engine's init listener. The
 * first test goes from AnnounceSettingsActivity through speed and language to CallServices
 * speaking in the saved language and rate. The second checks that cancel and back store nothing,
 * and that save keeps the last tapped row or the stored language.
 */
package com.qualanix.caller.name.announcer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualanix.caller.name.announcer.AppTest;
import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.listener.CallReceiver;
import com.qualanix.caller.name.announcer.service.CallServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Job 8: the language screen lists the engine's locales, previews a tap and saves the choice. */
public class SelectLanguageTest extends AppTest {

    @Before
    public void setUp() {
        // Rows are named from language and country, e.g. es with ES shows as Spanish (Spain).
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "x"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES", "x"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("hi", "IN", "x"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("he", "IL", "x"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ko", "KR", "x"));
    }

    /** Starts the screen with the given intent and lets its engine come up. */
    private static SelectLanguageActivity open(Intent intent) {
        SelectLanguageActivity screen = Robolectric.buildActivity(SelectLanguageActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressbar).getVisibility());
        // The screen builds the engine, and the test completes its init by hand, since no real
        // engine runs.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return screen;
    }

    private static List<String> rows(SelectLanguageActivity screen) {
        ListView list = screen.findViewById(R.id.language_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    private static TextToSpeech tap(SelectLanguageActivity screen, String row) {
        // The engine is taken before the tap, so the preview that the tap speaks can be read from
        // it.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf((ListView) screen.findViewById(R.id.language_listview)).performItemClick(rows(screen).indexOf(row));
        return tts;
    }

    private static String label(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void spanishAndFastChosenOnTheScreensAreWhatTheCallAnnouncerUses() {
        // Fast is picked in the speed dialog, then the language row starts the language screen;
        // settings is paused and stopped as it would be when covered.
        ActivityController<AnnounceSettingsActivity> settings = Robolectric.buildActivity(AnnounceSettingsActivity.class).setup();
        settings.get().findViewById(R.id.parent_announcer_speed).performClick();
        AnnounceSettingsTest.click(ShadowDialog.getLatestDialog(), R.id.fast_radioButton, R.id.battery_setting_bt_ok);
        settings.get().findViewById(R.id.parent_speak_language).performClick();
        settings.pause().stop();

        SelectLanguageActivity screen = open(shadowOf(settings.get()).getNextStartedActivity());
        assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
        List<String> rows = rows(screen);
        // Every registered locale appears as a row.
        assertTrue(rows.toString(), rows.contains("Spanish (Spain)") && rows.contains("Hindi (India)")
                && rows.contains("English (United States)"));
        // A bare English row and an unregistered French locale must not appear.
        assertFalse(rows.toString(), rows.contains("English") || rows.contains("French (France)"));

        TextToSpeech tts = tap(screen, "Spanish (Spain)");
        assertEquals("Spanish (Spain)", label(screen, R.id.language_textview));
        // A tap speaks "You have selected" followed by the row label.
        assertEquals("You have selected Spanish (Spain)", shadowOf(tts).getLastSpokenText());
        screen.findViewById(R.id.save_button).performClick();
        assertTrue(screen.isFinishing());
        // Save stores the ISO3 language and country codes, spa and ESP, plus the display language
        // without the country.
        assertEquals("spa", prefs().getString("key1", null));
        assertEquals("ESP", prefs().getString("key2", null));
        assertEquals("Spanish", prefs().getString("lang", null));

        // After restart and resume, the settings screen shows the new language and Fast.
        settings.restart().resume();
        assertEquals("Spanish", label(settings.get(), R.id.speak_language_value));
        assertEquals("Fast", label(settings.get(), R.id.announce_speed_value));

        // callerName is a static field the service reads; idle(2500) runs 2500 ms of scheduled
        // work before the service is destroyed.
        CallReceiver.callerName = "Ada";
        ServiceController<CallServices> service = Robolectric.buildService(CallServices.class).create().startCommand(0, 1);
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(2500);
        service.destroy();
        assertEquals("Call from Ada", shadowOf(tts).getLastSpokenText());
        assertEquals("spa", shadowOf(tts).getCurrentLanguage().getISO3Language());
        // Fast is expected as a rate parameter of 150.
        assertEquals(150, AnnounceSettingsTest.param(tts, TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    @Test
    public void cancelAndBackStoreNothingWhileSaveStoresTheLastTappedRow() {
        SelectLanguageActivity screen = open(new Intent());
        // With no stored language the label reads English.
        assertEquals("English", label(screen, R.id.language_textview));
        // A tap previews in the stored language: none yet, so English.
        TextToSpeech tts = tap(screen, "Hebrew (Israel)");
        assertEquals("You have selected Hebrew (Israel)", shadowOf(tts).getLastSpokenText());
        assertEquals("eng", shadowOf(tts).getCurrentLanguage().getISO3Language());
        // Cancel finishes the screen without storing anything.
        screen.findViewById(R.id.cancel_action_arrow).performClick();
        assertTrue(screen.isFinishing());
        screen = open(new Intent());
        tap(screen, "Spanish (Spain)");
        // Back after a tap also finishes without storing; key1, lang and first_time stay
        // unwritten.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertFalse(prefs().contains("key1") || prefs().contains("lang") || prefs().contains("first_time"));

        screen = open(new Intent());
        assertEquals("English", label(screen, R.id.language_textview));
        tap(screen, "Spanish (Spain)");
        // After two taps and a save, only the last tapped row, Korean, is stored, as kor and KOR.
        tap(screen, "Korean (South Korea)");
        screen.findViewById(R.id.save_button).performClick();
        assertEquals("kor", prefs().getString("key1", null));
        assertEquals("KOR", prefs().getString("key2", null));
        assertEquals("Korean", prefs().getString("lang", null));
        screen = open(new Intent());
        assertEquals("Korean", label(screen, R.id.language_textview));
        // Save with no row tapped keeps the stored language.
        screen.findViewById(R.id.save_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("kor", prefs().getString("key1", null));
    }
}
