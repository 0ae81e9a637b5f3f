/*
 * Runs the home screen of the announcer app. It shows on/off switches for the call announcer, SMS
 * announcer and flash alert, and opens a settings screen when a row is tapped. A tap on a settings
 * row records the target in selectedScreen. It then either shows a loaded interstitial ad, whose
 * close callback opens that screen, or opens the screen directly. Switch taps set toggleType
 * before calling applyToggle so the right preference is written, while onResume rereads all three
 * preferences with toggleType at -1 so only the views change. SMS features need the app to be an
 * enabled notification listener, and a broadcast receiver reloads the banner when ad removal is
 * bought.
 */
package com.qualanix.caller.name.announcer.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.prefs.AppPreferences;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;
import com.qualanix.caller.name.announcer.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import debug.util.log.DebugLog;

public class MainActivity extends AppCompatActivity {

    private RelativeLayout callAnnouncerToggleContainer;
    private RelativeLayout flashAlertToggleContainer;
    private RelativeLayout smsToggleContainer;
    private RadioButton flashAlertRadio;
    private RadioButton smsRadio;
    private RadioButton callRadio;
    private RelativeLayout callAnnouncerContainer;
    private RelativeLayout smsAnnouncerContainer;
    private RelativeLayout announceSettingsContainer;
    private RelativeLayout flashlightAlertContainer;
    private RelativeLayout manageContactsContainer;

    // Screen to open: 1 = SMS announcer, 2 = call announcer, 3 = announce settings, 4 = flashlight alert
    private int selectedScreen = -1;
    private Context appContext;
    /**
     * Registered in onCreate and unregistered and cleared in onDestroy; null means there is
     * nothing to unregister.
     */
    private ActionBrodcastListener removeAdsReceiver;
    /**
     * Assigned in refreshToggleStates on each resume; applyToggle with toggleType 3 writes through
     * it, so a flash toggle relies on onResume having run first.
     */
    private AppPreferences flashAlertSettings;
    /**
     * Holds the last dialog from showMessageDialog; it is reset to null before each build, so a
     * failed build leaves no old dialog here.
     */
    private AlertDialog alertDialog;

    /**
     * Loaded in onCreate and reloaded each time an ad is closed; when it is null or not yet
     * loaded, showAdThenOpenSettings skips the ad.
     */
    InterstitialAd interstitialAd;
    /**
     * Shared by all eight rows, which are matched by identity. Settings rows set selectedScreen
     * and fall through to showAdThenOpenSettings, while switch rows, the contacts row and unknown
     * views return early. Example: tapping the call switch while it reads on sets toggleType 1 and
     * calls applyToggle(callRadio, false), which stores false and relabels the switch off.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == callAnnouncerContainer) {
                selectedScreen = 2;
            } else if (view == smsAnnouncerContainer) {
                // Without notification-listener access the SMS screen is not opened; the
                // permission dialog appears instead and selectedScreen keeps its previous value.
                if (!isNotificationListenerEnabled(MainActivity.this)) {
                    showNotificationPermissionDialog();
                    return;
                }
                selectedScreen = 1;
            } else if (view == announceSettingsContainer) {
                selectedScreen = 3;
            } else if (view == flashlightAlertContainer) {
                selectedScreen = 4;
            } else if (view == manageContactsContainer) {
                return;
            } else if (view == callAnnouncerToggleContainer) {
                toggleType = 1;
                applyToggle(callRadio, !callRadio.isChecked());
                return;
            } else if (view == smsToggleContainer) {
                // Turning SMS announcing on and turning it off both require listener access.
                if (isNotificationListenerEnabled(MainActivity.this)) {
                    toggleType = 2;
                    applyToggle(smsRadio, !smsRadio.isChecked());
                    return;
                } else {
                    showNotificationPermissionDialog();
                    return;
                }
            } else if (view == flashAlertToggleContainer) {
                toggleType = 3;
                applyToggle(flashAlertRadio, !flashAlertRadio.isChecked());
                return;
            } else {
                return;
            }
            showAdThenOpenSettings();
        }
    };
    // Setting to store on toggle: 1 = call announcer, 2 = SMS announcer, 3 = flash alert; -1 stores nothing
    private int toggleType = -1;

    /**
     * Writes the new state to the preference chosen by toggleType, then mirrors it in the radio
     * button's checked state and its on/off label; with toggleType -1 only the view changes.
     */
    private void applyToggle(RadioButton toggle, boolean isChecked) {
        if (toggleType == 1) {
            AnnouncerPrefs.setCallAnnouncerEnabled(appContext, isChecked);
        } else if (toggleType == 2) {
            AnnouncerPrefs.setSmsAnnouncerEnabled(appContext, isChecked);
        } else if (toggleType == 3) {
            flashAlertSettings.setFlashAlert(isChecked);
        }
        toggle.setText(getString(isChecked ? R.string.on : R.string.off));
        toggle.setChecked(isChecked);
    }

    /**
     * Reads the secure setting that lists enabled notification listeners and reports true when the
     * app's package name occurs anywhere in that string. Any exception, including the
     * NullPointerException raised when the setting is absent, yields false.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        try {
            String pkgName = context.getPackageName();
            String flat = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_notification_listeners");
            if (flat.contains(pkgName)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the "url" extra, when present and non-empty, with an ACTION_VIEW intent. A non-String
     * extra or a link no activity can handle is absorbed by the catch, so the home screen still
     * appears.
     */
    private void openPromoUrl(Intent intent) {
        if (intent != null) {
            try {
                String promoUrl = (String) intent.getSerializableExtra("url");
                DebugLog.log("Promo URL===>" + promoUrl);
                if (!TextUtils.isEmpty(promoUrl)) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(promoUrl)));
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Initializes the mobile ads SDK, requests an ad into adView, and hides the view when AppUtils
     * reports ads disabled; the request is made even when the view ends up hidden. The remove-ads
     * receiver reruns this method so the visibility is recomputed.
     */
    private void loadBannerAd() {
        MobileAds.initialize(this);
        NativeExpressAdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setVisibility(AppUtils.isAdEnabled(appContext) ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates a fresh interstitial and starts loading it. Closing an ad first starts loading the
     * next one and then opens the screen stored in selectedScreen, so navigation from
     * showAdThenOpenSettings waits until the ad is dismissed.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                openSelectedSettings();
            }

            @Override
            public void onAdFailedToLoad(int code) {
                Log.d("TEST", "onAdFailedToLoad");
            }

            @Override
            public void onAdLoaded() {
                Log.d("TEST", "onAdLoaded");
            }
        });
    }

    /**
     * toggleType is forced to -1 so the three applyToggle calls only sync the switches with the
     * stored values. A leftover value from the last tap, such as 1, would make each call write its
     * own value into the call preference, ending with the flash value stored there.
     */
    private void refreshToggleStates() {
        flashAlertSettings = AppPreferences.getInstance(this);
        toggleType = -1;
        applyToggle(callRadio, AnnouncerPrefs.isCallAnnouncerEnabled(appContext));
        applyToggle(smsRadio, AnnouncerPrefs.isSmsAnnouncerEnabled(appContext));
        applyToggle(flashAlertRadio, flashAlertSettings.isFlashAlert());
    }

    /**
     * Finds every row and switch view and points them all at the single clickListener; the popup
     * button opens the overflow menu.
     */
    private void bindViews() {
        callAnnouncerToggleContainer = findViewById(R.id.parent_call_announcer_onoff);
        smsToggleContainer = findViewById(R.id.parent_sms_announcer_onoff);
        flashAlertToggleContainer = findViewById(R.id.parent_flash_alert_onoff);
        flashAlertRadio = findViewById(R.id.radio_flash_alert);
        smsRadio = findViewById(R.id.radio_sms_announcer);
        callRadio = findViewById(R.id.radio_call_announcer);
        callAnnouncerContainer = findViewById(R.id.parent_call_announcer);
        smsAnnouncerContainer = findViewById(R.id.parent_sms_announcer);
        announceSettingsContainer = findViewById(R.id.parent_announce_settings);
        flashlightAlertContainer = findViewById(R.id.parent_flashlight_alert);
        manageContactsContainer = findViewById(R.id.parent_manage_contacts);
        callAnnouncerContainer.setOnClickListener(clickListener);
        smsAnnouncerContainer.setOnClickListener(clickListener);
        announceSettingsContainer.setOnClickListener(clickListener);
        flashlightAlertContainer.setOnClickListener(clickListener);
        manageContactsContainer.setOnClickListener(clickListener);
        callAnnouncerToggleContainer.setOnClickListener(clickListener);
        smsToggleContainer.setOnClickListener(clickListener);
        flashAlertToggleContainer.setOnClickListener(clickListener);
        View popupButton = findViewById(R.id.pop_up_button);
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPopupButtonClick(view);
            }
        });


    }

    /**
     * Maps selectedScreen values 1 to 4 to their settings activities; any other value, such as the
     * initial -1, starts nothing. Called either directly or from the ad's close callback.
     */
    private void openSelectedSettings() {
        Intent intent = null;
        if (selectedScreen == 2) {
            intent = new Intent(appContext, CallAnnouncerSettingsActivity.class);
        } else if (selectedScreen == 1) {
            intent = new Intent(appContext, SMSAnnouncerSettingsActivity.class);
        } else if (selectedScreen == 3) {
            intent = new Intent(appContext, AnnounceSettingsActivity.class);
        } else if (selectedScreen == 4) {
            intent = new Intent(appContext, FlashlightAlertActivity.class);
        } else {
            return;
        }
        startActivity(intent);
    }

    /**
     * Listens for the remove-ads purchase action so the banner's visibility can be recomputed
     * while this screen is alive.
     */
    private void registerRemoveAdsReceiver() {
        removeAdsReceiver = new ActionBrodcastListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        registerReceiver(removeAdsReceiver, filter);
    }

    /**
     * The dialog is not cancelable, so only a button closes it.
     */
    private void showNotificationPermissionDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom)).create();
        alertDialog.setTitle(getString(R.string.noti_title));
        alertDialog.setMessage(getString(R.string.allow_notification_permission_message));
        alertDialog.setCancelable(false);
        // OK sends the user to the system screen where notification-listener access is granted;
        // access is checked again on the next tap.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Inner class so it can call the activity's loadBannerAd; only the remove-ads action, with
     * appContext already set, triggers a reload.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("TEST", "onReceive");
            if (appContext != null && action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                loadBannerAd();
            }
        }
    }

    /**
     * Shows a stored message at launch only when AnnouncerPrefs reports that one exists.
     */
    private void showStartupMessage() {
        if (AnnouncerPrefs.hasStartupMessage(appContext)) {
            showMessageDialog(appContext, AnnouncerPrefs.getStartupMessage(appContext));
        }
    }

    /**
     * Clearing the field after unregistering makes a second call do nothing.
     */
    private void unregisterRemoveAdsReceiver() {
        if (removeAdsReceiver != null) {
            appContext.unregisterReceiver(removeAdsReceiver);
            removeAdsReceiver = null;
        }
    }

    /**
     * Builds and shows a titled message dialog whose OK button clears the pending push-message
     * flag in AnnouncerPrefs; any exception while building or showing it is ignored.
     */
    public void showMessageDialog(final Context context, String message) {
        this.alertDialog = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
            builder.setMessage(message).setTitle(context.getResources().getString(R.string.msg_for_you));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AnnouncerPrefs.setPushMessagePending(context, false);
                    dialog.dismiss();
                }
            });
            this.alertDialog = builder.create();
            this.alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the chosen screen at once when ads are disabled or no interstitial is ready; otherwise
     * it only shows the ad and leaves navigation to onAdClosed.
     */
    public void showAdThenOpenSettings() {
        if (!AppUtils.isAdEnabled(this) || interstitialAd == null || !interstitialAd.isLoaded()) {
            openSelectedSettings();
        } else {
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // appContext must be set before loadBannerAd and showStartupMessage, which both read it.
        appContext = this;
        bindViews();
        loadBannerAd();
        loadInterstitialAd();
        registerRemoveAdsReceiver();
        // A promo link in the launching intent is opened once the screen is set up; onNewIntent
        // handles links in later intents.
        openPromoUrl(getIntent());
        showStartupMessage();
    }


    @Override
    protected void onDestroy() {
        if (appContext != null) {
            unregisterRemoveAdsReceiver();
            super.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // created the activity.
        setIntent(intent);
        openPromoUrl(intent);
    }

    /**
     * Shows the overflow menu, hiding the remove-ads entry once it has been bought. Items are
     * matched by comparing their title, ignoring case, with string resources, so a menu title must
     * stay equal to its matching string.
     */
    public void onPopupButtonClick(View button) {
        Context wrapper = new ContextThemeWrapper(this, R.style.PopupStyleWhite);
        PopupMenu popup = new PopupMenu(wrapper, button);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        popup.getMenu().findItem(R.id.menu_remove_ads).setVisible(!AnnouncerPrefs.isRemoveAdsPurchased(appContext));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = (String) item.getTitle();
                if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.about))) {
                    AppUtils.openAbout(appContext);

                } else if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.more_app))) {
                    AppUtils.openMoreApps(appContext);

                } else if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.update))) {
                    AppUtils.openUpdate(appContext);

                } else if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.rate_app))) {
                    AppUtils.openRateApp(appContext);

                } else if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.feedback))) {
                    AppUtils.openFeedback(appContext);

                } else if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.remove_ads))) {
                    startActivity(new Intent(appContext, RemoveAdsActivity.class));

                } else if (title.equalsIgnoreCase(MainActivity.this.getString(R.string.privacy_policy))) {
                    AppUtils.openUrl(appContext, "http://studio.example/privacy-policy.html");
                }
                // Every item, matched or not, is reported as handled.
                return true;
            }
        });
        popup.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads all three switches on each return, so changes made on other screens show up.
        refreshToggleStates();
    }
}
