/*
 * Drives the start flow through Robolectric. On a first launch the welcome screen appears, and its
 * button records that the first run is over and starts the splash. The splash then requests three
 * permissions and, once all are granted, starts the main screen after a delay. Every helper reads
 * the same application shadow queue of started activities, so each read takes the next intent in
 * the order the screens started them. answer() plays the platform's side of the permission dialog:
 * it grants or denies each permission, then calls the splash's result callback.
 */
package com.qualanix.caller.name.announcer.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.qualanix.caller.name.announcer.AppTest;
import com.qualanix.caller.name.announcer.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: welcome on a first launch, then the splash asks for access and opens the main screen. */
public class StartFlowTest extends AppTest {
    /**
     * The exact permissions, in order, that the splash must request; answer() matches results by
     * index, so results[i] belongs to PERMISSIONS[i].
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_CONTACTS",
            "android.permission.CAMERA", "android.permission.READ_PHONE_STATE"};

    private static String component(Intent intent) {
        // Gives the started class name, or null when nothing was started, so one assertEquals
        // covers both cases.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private SplashActivity startSplash(Intent intent) {
        // setup() runs create, start and resume, so any permission request made in those callbacks
        // is already recorded when answer() reads it.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The permission dialog's answer, as Android hands it back after ActivityCompat.requestPermissions. */
    private void answer(SplashActivity splash, int... results) {
        // The request must hold the same three permissions under request code 100.
        assertArrayEquals(PERMISSIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Reading the system dialog's intent also removes it from the queue, so the next read sees
        // only the screen the splash opens.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Brings the shadow's granted set into line with the answer, so a later permission check
        // agrees with the callback; 0 is PERMISSION_GRANTED, and any other value is denied.
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(PERMISSIONS[i]);
            } else {
                shadowOf(app).denyPermissions(PERMISSIONS[i]);
            }
        }
        splash.onRequestPermissionsResult(100, PERMISSIONS, results);
    }

    @Test
    public void firstLaunchWelcomeThenSplashOpensMainTwoSecondsAfterAllGranted() throws Exception {
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeScreenActivity);
        assertEquals("By continuing you agree to our Terms of Service and Privacy Policy.",
                ((TextView) welcome.findViewById(R.id.privacy_textview)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        welcome.findViewById(R.id.get_started_button).performClick();
        // The stored flag is what the later-launch test relies on to skip the welcome screen.
        assertFalse(prefs().getBoolean("first_time", true));
        assertTrue(welcome.isFinishing());
        Intent toSplash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), component(toSplash));

        SplashActivity splash = startSplash(toSplash);
        // Three zeros grant all three permissions.
        answer(splash, 0, 0, 0);
        // Splitting the wait brackets the delay: nothing has started after 1900 ms, and the main
        // screen has started after 2000 ms.
        idle(1900);
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(100);
        assertEquals(MainActivity.class.getName(), component(shadowOf(app).getNextStartedActivity()));
        assertTrue(splash.isFinishing());
    }

    /** Clicks the link over the given words, as LinkMovementMethod does on a tap; returns what it opened. */
    private Intent clickLink(TextView text, String words) {
        // The cast fails if the view holds plain text without spans.
        Spanned spanned = (Spanned) text.getText();
        int start = spanned.toString().indexOf(words);
        // Exactly one span may overlap the words, and it must end where they end, so a link
        // covering the whole sentence or a shifted range fails.
        ClickableSpan[] links = spanned.getSpans(start, start + words.length(), ClickableSpan.class);
        assertEquals(words, 1, links.length);
        assertEquals(words, start + words.length(), spanned.getSpanEnd(links[0]));
        // The span gets the text view as its widget, and whatever it starts is read back from the
        // queue.
        links[0].onClick(text);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void welcomeTermsAndPrivacyLinksOpenTheirPages() throws Exception {
        TextView text = launch().findViewById(R.id.privacy_textview);
        Intent terms = clickLink(text, "Terms of Service");
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // Only the prefix of the terms address is checked; the privacy address is checked in full.
        assertTrue(terms.getDataString().startsWith("http://publisher.example/"));
        Intent privacy = clickLink(text, "Privacy Policy");
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://publisher.example/privacy-policy.html", privacy.getDataString());
    }

    @Test
    public void laterLaunchGoesStraightToSplashWhichSkipsTheRequestWhenAllAreGranted() throws Exception {
        // A first launch clicked through, with its splash intent drained, leaves first_time false
        // for the second launch.
        launch().findViewById(R.id.get_started_button).performClick();
        shadowOf(app).getNextStartedActivity();

        Activity again = launch();
        // A later launch finishes at once and forwards straight to the splash.
        assertTrue(again.isFinishing());
        Intent toSplash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), component(toSplash));

        // With every permission already held before the splash starts, it makes no request at all.
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = startSplash(toSplash);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        idle(2000);
        assertEquals(MainActivity.class.getName(), component(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void anyOneDeniedPermissionFinishesTheSplash() {
        // Each pass denies only one permission; a new int array is all zeros, which is
        // PERMISSION_GRANTED for the rest.
        for (int denied = 0; denied < PERMISSIONS.length; denied++) {
            SplashActivity splash = startSplash(new Intent(app, SplashActivity.class));
            int[] results = new int[PERMISSIONS.length];
            results[denied] = PackageManager.PERMISSION_DENIED;
            answer(splash, results);
            // A single denial finishes the splash, and even 3000 ms later the main screen is never
            // started.
            assertTrue(PERMISSIONS[denied], splash.isFinishing());
            idle(3000);
            assertNull(PERMISSIONS[denied], shadowOf(app).getNextStartedActivity());
            // Resets all permissions to denied, so every pass begins from the same state.
            shadowOf(app).denyPermissions(PERMISSIONS);
        }
    }
}
