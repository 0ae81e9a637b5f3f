/*
 * Drives MainActivity under Robolectric and checks the main screen's behaviour. The three on/off
 * toggles must persist to preferences and be restored by a new activity instance, and each
 * settings row must start its screen. The SMS toggle and row ask for notification-listener access
 * when it is missing. Every popup menu item must do its act, and the remove-ads broadcast must
 * hide the banner and the menu item. The helpers build a fresh activity, grant listener access
 * through the secure settings key, show a radio as its text plus a checked mark, and click a row
 * and then take the next started intent. The tests share the inherited app, prefs() and idle from
 * AppTest.
 */
package com.qualanix.caller.name.announcer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import com.qualanix.caller.name.announcer.AppTest;
import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 2: the main screen's toggles, rows, popup menu and banner. */
public class MainScreenTest extends AppTest {
    /**
     * Expected data string of the three store-view menu intents, compared in full in
     * eachPopupMenuItemDoesItsAct.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.qualanix.caller.name.announcer";

    /**
     * setup() takes the activity through create, start, resume and visible, so the returned screen
     * has already read its stored toggle states.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Writes the secure setting that lists enabled notification listeners as one component,
     * package/package.NotificationService; the SMS test passes another package here to show that a
     * listener entry for a different app does not count.
     */
    private void allowListener(String packageName) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                packageName + "/" + packageName + ".NotificationService");
    }

    /**
     * Shows a radio as its label followed by + when checked or - when not, so "ON+" means the
     * label reads ON and the button is checked.
     */
    private static String shown(MainActivity main, int radio) {
        RadioButton button = main.findViewById(radio);
        return button.getText() + (button.isChecked() ? "+" : "-");
    }

    /**
     * Clicks a row and returns the next intent recorded as started, or null when the click started
     * nothing; taking the intent also removes it from the queue, so each call sees only its own
     * click.
     */
    private Intent clickRow(MainActivity main, int row) {
        main.findViewById(row).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void togglesStoreAndShowTheirStateAndRowsOpenTheSettingsScreens() {
        // Access is granted first, so clicking the SMS toggle flips it instead of opening the
        // access dialog.
        allowListener(app.getPackageName());
        MainActivity main = start();
        // Nothing is stored yet and the call toggle reads ON and checked, so the default is on.
        assertEquals("ON+", shown(main, R.id.radio_call_announcer));
        // One click on each toggle's parent turns it off; below, prefs are read with a default of
        // true, so a key that was never written fails the check.
        main.findViewById(R.id.parent_call_announcer_onoff).performClick();
        main.findViewById(R.id.parent_sms_announcer_onoff).performClick();
        main.findViewById(R.id.parent_flash_alert_onoff).performClick();
        assertEquals("OFF-", shown(main, R.id.radio_call_announcer));
        assertFalse(prefs().getBoolean("call_announcer_on", true));
        assertFalse(prefs().getBoolean("sms_announcer_on", true));
        // The flash setting is kept in the separate data1 preferences file, not where the two
        // announcer flags are.
        assertFalse(app.getSharedPreferences("data1", 0).getBoolean("flash_alert", true));

        // A second activity instance must rebuild all three radios from storage, not from the
        // first instance.
        MainActivity again = start();
        assertEquals("OFF-", shown(again, R.id.radio_call_announcer));
        assertEquals("OFF-", shown(again, R.id.radio_sms_announcer));
        assertEquals("OFF-", shown(again, R.id.radio_flash_alert));

        assertEquals(CallAnnouncerSettingsActivity.class.getName(),
                clickRow(again, R.id.parent_call_announcer).getComponent().getClassName());
        assertEquals(SMSAnnouncerSettingsActivity.class.getName(),
                clickRow(again, R.id.parent_sms_announcer).getComponent().getClassName());
        assertEquals(AnnounceSettingsActivity.class.getName(),
                clickRow(again, R.id.parent_announce_settings).getComponent().getClassName());
        assertEquals(FlashlightAlertActivity.class.getName(),
                clickRow(again, R.id.parent_flashlight_alert).getComponent().getClassName());
        // The manage-contacts row is expected to start no activity.
        assertNull(clickRow(again, R.id.parent_manage_contacts));
    }

    @Test
    public void smsToggleAndRowWithoutListenerAccessShowTheAccessDialog() {
        // No listener access is granted in this test.
        MainActivity main = start();
        main.findViewById(R.id.parent_sms_announcer_onoff).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notification access", shadowOf(dialog).getTitle().toString());
        // The positive button must dismiss the dialog and open the notification-listener settings;
        // idle(0) runs the work it posted on the main looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());
        // While access is missing the toggle stays ON and no key is written.
        assertEquals("ON+", shown(main, R.id.radio_sms_announcer));
        assertFalse(prefs().contains("sms_announcer_on"));

        // Access held only by another package is not enough: the row starts nothing and opens a
        // new dialog.
        allowListener("com.other.app");
        assertNull(clickRow(main, R.id.parent_sms_announcer));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second != dialog && second.isShowing());
        // The negative button only dismisses; nothing is started.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(second.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachPopupMenuItemDoesItsAct() {
        MainActivity main = start();
        main.findViewById(R.id.pop_up_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        Menu menu = popup.getMenu();
        List<String> acts = new ArrayList<>();
        // Each item is fired through the popup's listener in menu order and recorded as one line.
        // When nothing started, the line holds the About dialog's title and message. Otherwise it
        // holds the intent's action, then the component's short class name or the data string,
        // then the email subject extra if there is one.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            assertTrue(item.isVisible());
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
                acts.add(item.getTitle() + ": " + shadowOf(about).getTitle() + "/" + shadowOf(about).getMessage());
            } else {
                acts.add(item.getTitle() + ": " + started.getAction() + " "
                        + (started.getComponent() != null ? started.getComponent().getShortClassName() : started.getDataString())
                        + (started.hasExtra(Intent.EXTRA_SUBJECT) ? " " + started.getStringExtra(Intent.EXTRA_SUBJECT) : ""));
            }
        }
        // The Remove ads intent has no action, so it prints null, and its short class name is
        // given relative to the package.
        assertEquals(Arrays.asList(
                "About: About/Caller Name Announcer",
                "More apps: android.intent.action.VIEW " + STORE,
                "Check for update: android.intent.action.VIEW " + STORE,
                "Rate this app: android.intent.action.VIEW " + STORE,
                "Send feedback: android.intent.action.SENDTO mailto: Caller Name Announcer Send feedback",
                "Remove ads: null .activities.RemoveAdsActivity",
                "Privacy Policy: android.intent.action.VIEW http://studio.example/privacy-policy.html"), acts);
    }

    @Test
    public void removeAdsBroadcastHidesTheEmptyBannerAndTheMenuItem() {
        MainActivity main = start();
        // At start the banner is visible but has no child views.
        View banner = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0, ((android.view.ViewGroup) banner).getChildCount());

        // The stored flag is set before the broadcast is sent, and idle(0) delivers the broadcast
        // on the main looper.
        AnnouncerPrefs.setAdsRemoved(app, true);
        app.sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
        idle(0);
        assertEquals(View.GONE, banner.getVisibility());
        // The menu is opened again so that a new popup shows the Remove ads item hidden.
        main.findViewById(R.id.pop_up_button).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_remove_ads).isVisible());
    }
}
