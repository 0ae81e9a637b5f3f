/*
 * Checks that a push arriving as a C2DM receive broadcast is read from its "t" extra as JSON and
 * posted as a notification whose tap opens the main screen. It also checks how the main screen
 * then handles that intent. Type 1 shows the alert once in a dialog; type 2 carries a trimmed url
 * that the main screen opens in a viewer; missing, malformed or empty payloads post nothing.
 * push() builds and sends the broadcast, and posted() and tap() read back what the notification
 * manager holds. The last test calls the messaging service's callbacks directly and reads its log.
 */
package com.qualanix.caller.name.announcer.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.qualanix.caller.name.announcer.AppTest;
import com.qualanix.caller.name.announcer.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Job 14: a c2dm push becomes a notification that leads to the main screen (job 2). */
public class PushTest extends AppTest {
    private static final String C2DM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String C2DM_SEND = "com.google.android.c2dm.permission.SEND";

    /** Delivers a push as Google Play services does: an ordered broadcast, held to the SEND permission. */
    private void push(Intent intent) {
        // The broadcast names SEND as its receiver permission, so the app is granted it first;
        // otherwise its own receiver would be skipped.
        shadowOf(app).grantPermissions(C2DM_SEND);
        // The "from" extra marks the sender, as in a real push.
        app.sendOrderedBroadcast(intent.setAction(C2DM_RECEIVE).putExtra("from", "12345"), C2DM_SEND);
        // Lets the receiver's work run before the caller inspects what was posted.
        idle(0);
    }

    private void push(String t) {
        // The payload travels as the "t" string extra; the tests pass JSON text or deliberately
        // broken text.
        push(new Intent().putExtra("t", t));
    }

    private List<Notification> posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static String text(Notification notification) {
        // Joins title and text with " | " so one assertion checks both; a missing value appears as
        // "null" through string concatenation.
        return notification.extras.getString(Notification.EXTRA_TITLE) + " | "
                + notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /** The intent that tapping the notification starts. */
    private static Intent tap(Notification notification) {
        // The intent saved inside the content PendingIntent is the one a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void typeOnePushPostsANotificationAndTheMainScreenShowsItsTextOnce() {
        push("{\"type\":\"1\",\"title\":\"News\",\"alert\":\"Update ready\"}");
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("News | Update ready", text(notification));
        assertTrue(shadowOf(notification.contentIntent).isActivity());
        Intent tapped = tap(notification);
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());

        // Starting the main screen with the tapped intent shows the alert text in a dialog titled
        // "Message for you".
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Message for you", shadowOf(dialog).getTitle().toString());
        assertEquals("Update ready", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());

        // A second start with the same intent must not show the message again: across both
        // launches, exactly one shown dialog may carry that text.
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        int shown = 0;
        for (android.app.Dialog each : ShadowDialog.getShownDialogs()) {
            if (each instanceof AlertDialog && "Update ready".equals(String.valueOf(shadowOf((AlertDialog) each).getMessage()))) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void typeTwoPushCarriesTheUrlToTheMainScreenWhichOpensAViewer() {
        String raw = "{\"type\":\"2\",\"url\":\" http://shop.example/sale \"}";
        push(raw);
        Notification notification = posted().get(0);
        // With no title in the payload, the notification falls back to the app name and shows the
        // raw payload as its text.
        assertEquals("Caller Name Announcer | " + raw, text(notification));
        Intent tapped = tap(notification);
        // The spaces around the url in the payload are trimmed before it goes into the extra.
        assertEquals("http://shop.example/sale", tapped.getStringExtra("url"));
        // A type 2 push leaves push_message_pending unset, unlike one that needs a dialog.
        assertFalse(prefs().getBoolean("push_message_pending", false));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tapped).setup();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://shop.example/sale", viewer.getDataString());
        // A url push opens the viewer directly and shows no dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // A new intent delivered to the running screen opens its url too, so the handling is not
        // limited to onCreate.
        main.newIntent(new Intent(tapped).putExtra("url", "http://shop.example/next"));
        assertEquals("http://shop.example/next", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushWithoutTOrWithMalformedJsonOrAnEmptyAlertPostsNothing() {
        // In order: no "t" extra, an empty string, JSON cut off mid-value, non-JSON text and an
        // empty alert; each of them posts nothing.
        push(new Intent().putExtra("alert", "no t"));
        push("");
        push("{\"type\":\"1\",\"alert\":");
        push("not json");
        push("{\"type\":\"1\",\"alert\":\"\"}");
        assertTrue(posted().isEmpty());
        assertFalse(prefs().getBoolean("push_message_pending", false));

        // An alert without a type still posts under the app name, and its tap intent carries no
        // url.
        push("{\"alert\":\"Plain\"}");
        assertEquals(1, posted().size());
        assertEquals("Caller Name Announcer | Plain", text(posted().get(0)));
        assertNull(tap(posted().get(0)).getStringExtra("url"));
    }

    @Test
    public void messagingServiceLogsTheMessageAndTheTokenRefresh() {
        // The service is created directly and its callbacks are called by hand, with no broadcast
        // involved.
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        Bundle message = new Bundle();
        message.putString("from", "12345");
        message.putString("gcm.notification.body", "Hello there");
        service.onMessageReceived(new RemoteMessage(message));
        service.onNewToken("token-abc");
        Bundle dataOnly = new Bundle();
        dataOnly.putString("from", "67890");
        service.onMessageReceived(new RemoteMessage(dataOnly));

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TEST")) {
            logged.add(item.msg);
        }
        assertTrue(logged.toString(), logged.contains("From: 12345"));
        assertTrue(logged.toString(), logged.contains("Notification Message Body: Hello there"));
        // The positions matter: the token line sits at index 2, so the first message logs exactly
        // two lines, and the data-only message logs only its sender, with no body line.
        assertTrue(logged.toString(), logged.get(2).startsWith("Refreshed token: "));
        assertEquals("From: 67890", logged.get(3));
    }
}
