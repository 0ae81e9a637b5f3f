/*
 * Drives the bound notification listener with posted notifications and checks the exact sentences
 * that the text-to-speech shadow receives, for senders in the SMS app and in other apps. Settings
 * reach the service through the shared preferences, written either by the real SMS settings screen
 * or by AnnouncerPrefs. The local post helper returns only the sentences that are new since the
 * previous post, so each assertion sees the speech for one notification.
 */
package com.qualanix.caller.name.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.EditText;

import com.qualanix.caller.name.announcer.activities.SMSAnnouncerSettingsActivity;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 5 and 6: a notification from the SMS app (or any app) is announced as the SMS screen sets it. */
public class NotificationServiceTest extends AppTest {
    private static final String SMS_APP = "com.example.sms";

    private NotificationService service;
    private AudioManager audio;
    private final List<String> spoken = new ArrayList<>();
    private int heard;

    @Before
    public void setUp() {
        // The package that the service treats as the SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        setBattery(80);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Music volume 3 stands for the user's own level, which the service must restore after
        // speaking.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // A delay of zero, so speech starts without waiting out a configured pause.
        prefs().edit().putInt("DelayInMilliSeconds_sms", 0).commit();
        service = boundNotificationService();
    }

    /** Posts a notification to the bound service and returns what it then says. */
    private List<String> post(String pkg, String tag, CharSequence title, String text) throws InterruptedException {
        post(service, pkg, tag, title, text);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The repeat count defaults to 1. Waiting until the number of new sentences is a multiple
        // of it keeps a repeated message from being split across two posts. Zero new sentences
        // also satisfies the condition, so a post that says nothing returns an empty list after
        // the first idle.
        int times = prefs().getInt("RepeatSpeakCount_sms", 1);
        idleUntil(() -> (shadowOf(tts).getSpokenTextList().size() - heard) % times == 0);
        // heard marks where the previous post's speech ended; the new slice is copied into spoken
        // before the next post.
        List<String> said = shadowOf(tts).getSpokenTextList().subList(heard, shadowOf(tts).getSpokenTextList().size());
        heard += said.size();
        spoken.addAll(said);
        return said;
    }

    @Test
    public void smsIsAnnouncedAsTheSettingsScreenSetsIt() throws Exception {
        SMSAnnouncerSettingsActivity screen = Robolectric.setupActivity(SMSAnnouncerSettingsActivity.class);
        screen.findViewById(R.id.parent_text_befor_sms).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText("Message from");
        ShadowDialog.getLatestDialog().findViewById(R.id.battery_setting_bt_ok).performClick();
        screen.findViewById(R.id.parent_repeat_time).performClick();
        // List item 2 sets the repeat count to 2, as the two copies expected below show.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);

        // The expected text lowercases the body's first letter and keeps a double space where the
        // empty after-sender text sits.
        assertEquals(Collections.nCopies(2, "Message from Grace Hopper  meeting at noon"),
                post(SMS_APP, null, "Grace Hopper", "Meeting at noon"));
        // Once speech ends, the music stream is back at the user's 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Turning read-content off leaves only the prefix and the sender, with a trailing space.
        screen.findViewById(R.id.parent_read_sms_content).performClick();
        assertEquals(Collections.nCopies(2, "Message from Grace Hopper "),
                post(SMS_APP, null, "Grace Hopper", "Meeting at noon"));
    }

    @Test
    public void anotherAppIsAnnouncedOnlyWhenAllAppsAreAnnounced() throws Exception {
        String whatsapp = "com.whatsapp";
        // With all-apps announcing off, a notification from an app other than the SMS app says
        // nothing.
        assertEquals(Collections.emptyList(), post(whatsapp, "15550100@s.whatsapp.net", "Linus", "Hi"));
        AnnouncerPrefs.setReadWhatsappContent(app, true);
        assertEquals(Arrays.asList("Message from Linus  hi"), post(whatsapp, "15550100@s.whatsapp.net", "Linus", "Hi"));
        // Once the setting is on, a tag that is not a number is announced as well.
        assertEquals(Arrays.asList("Message from Grace  ok"), post("com.example.chat", "no-number", "Grace", "Ok"));
    }

    @Test
    public void anEmptySenderOrTextSaysNothingWhileAStyledSenderIsSpoken() throws Exception {
        assertEquals(Collections.emptyList(), post(SMS_APP, null, "", "Meeting at noon"));
        assertEquals(Collections.emptyList(), post(SMS_APP, null, "Grace Hopper", ""));
        SpannableString bold = new SpannableString("Grace Hopper");
        // Bold covers the first five characters; the sender is still spoken as its plain text.
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
        assertEquals(Arrays.asList("Message from Grace Hopper  meeting at noon"),
                post(SMS_APP, null, bold, "Meeting at noon"));
    }

    @Test
    public void theSmsVolumeIsAShareOfTheStreamAndOverlappingMessagesRestoreTheUsersVolume() throws Exception {
        AnnouncerPrefs.setSmsVolume(app, 40);
        prefs().edit().putInt("RepeatSpeakCount_sms", 2).commit();
        post(service, SMS_APP, null, "Grace Hopper", "Meeting at noon");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        idle(2000);
        // During speech the stream sits at 40 percent of its maximum, computed with integer
        // division: a maximum of 15 gives 600 / 100 = 6.
        assertEquals(40 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        post(SMS_APP, null, "Linus", "Hi");
        // The overlapping message reuses the running engine without shutting it down. When both
        // have finished, the stream returns to 3 and not to the raised level.
        assertSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertFalse(shadowOf(tts).isShutdown());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        service.onDestroy();
    }

    @Test
    public void theSmsSwitchAndTheRingerModeSwitchGateTheAnnouncement() throws Exception {
        // The ringer is silent and silent mode is off by default, so this first post must say
        // nothing.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        post(SMS_APP, null, "Grace Hopper", "Meeting at noon");
        AnnouncerPrefs.setSilentModeEnabled(app, true);
        AnnouncerPrefs.setSmsAnnouncerEnabled(app, false);
        post(SMS_APP, null, "Grace Hopper", "Meeting at noon");
        // Neither the silent post nor the post with the SMS switch off produced any speech.
        assertTrue(spoken.isEmpty());
        AnnouncerPrefs.setSmsAnnouncerEnabled(app, true);
        // With the switch back on and silent mode enabled, one sentence is spoken, since the
        // repeat count defaults to 1.
        assertEquals(1, post(SMS_APP, null, "Grace Hopper", "Meeting at noon").size());
    }
}
