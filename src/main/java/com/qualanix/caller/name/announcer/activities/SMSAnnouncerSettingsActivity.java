/*
 * Shows and edits the SMS announcement settings, storing them through AnnouncerPrefs and in the
 * private "SpeakCallerName" shared preferences. onCreate binds the views, restores the five
 * switches, requests an ad, fills the value summaries and colors the status bar. Switch changes go
 * through one checked listener and row taps through one click listener; each row either flips a
 * switch or opens a dialog. Delay and repeat choices are stored as a list index plus a derived
 * value, and the summaries are reread after each save or dialog dismissal. Turning the master
 * switch off greys out and locks the dependent rows.
 */
package com.qualanix.caller.name.announcer.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.dialogs.AfterCallSettingDialog;
import com.qualanix.caller.name.announcer.dialogs.BeforeSenderSettingDialog;
import com.qualanix.caller.name.announcer.dialogs.UnknownSmsDialog;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;
import com.qualanix.caller.name.announcer.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Holds references to every row, label, summary and switch so the shared listeners can tell views
 * apart by identity and onDestroy can release them.
 */
public class SMSAnnouncerSettingsActivity extends AppCompatActivity {

    /**
     * Summary TextViews under each row show the current choice; refreshSummaries rewrites all six.
     */
    private TextView initialDelayValue;
    private TextView repeatTimeValue;
    private TextView delayAnnouncementValue;
    private TextView specifyUnknownValue;
    private TextView textBeforeSmsValue;
    private TextView textAfterSmsValue;
    /**
     * Row labels that updateSmsOptionsEnabled recolors between the normal and disabled text
     * colors.
     */
    private TextView initialTv;
    private TextView repeatTimeTv;
    private TextView delayAnnouncementTv;
    private TextView announceUnknownNumberTv;
    private TextView specifyUnknownNumberTv;
    private TextView announceNameOnlyTv;
    private TextView textBeforeSmsTv;
    private TextView textAfterSmsTv;

    /**
     * Row containers; clickListener compares against these, and updateSmsOptionsEnabled toggles
     * the clickability of all except the two content rows.
     */
    private LinearLayout parentInitialDelayTime;
    private LinearLayout parentRepeatTime;
    private LinearLayout parentDelayAnnouncement;
    private LinearLayout parentAnnouncementUnknownNumber;
    private LinearLayout parentSpecifyUnknown;
    private LinearLayout parentAnnounceNameOnly;
    private LinearLayout parentTextBeforeSms;
    private LinearLayout parentTextAfterSms;
    private LinearLayout parentReadSmsContent;
    private LinearLayout parentReadWhatsappContent;

    /**
     * The five switches are restored from AnnouncerPrefs in bindViews, and checkedListener
     * persists each later change.
     */
    private SwitchCompat whatsappContentSwitch;
    private SwitchCompat smsContentSwitch;
    private SwitchCompat smsAnnouncerSwitch;
    private SwitchCompat unknownNumberSwitch;
    private SwitchCompat announceNameOnlySwitch;

    /**
     * prefs is opened in bindViews, so refreshSummaries and the save helpers must run after it;
     * prefsEditor is replaced by a fresh editor on every save.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    
    private Context context;
    /**
     * A new custom dialog is created on each row tap; these fields keep the latest one so
     * onDestroy can dismiss it.
     */
    private UnknownSmsDialog specifyUnknownDialog;
    private AfterCallSettingDialog textAfterSmsDialog;
    private BeforeSenderSettingDialog textBeforeSmsDialog;
    /**
     * Holds whichever single-choice dialog is showing; each show method closes the previous one
     * first, and its item handler closes it through this field.
     */
    AlertDialog alertDialog;

    /**
     * The dialogs map index 0 to 0 ms and any index i above 0 to (i + 1) * 1000 ms, so index 3, "
     * 4 seconds ", stores 4000.
     */
    CharSequence[] delayOptions = {" No delay ", " 2 second ", " 3 seconds ", " 4 seconds ", " 5 seconds ", " 6 seconds "};
    /**
     * Index 0 stores a repeat count of 100, and indexes 1 to 6 store the number shown; for
     * example, index 3, " 4 ", stores 4.
     */
    private CharSequence[] repeatOptions = {"Continuosly Announce", " 1 ", " 2 ", " 4 ", " 5 ", " 8 ", " 10 "};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_settings);
        // context must be set before bindViews, because its AnnouncerPrefs reads and the tint
        // helpers use it.
        context = this;

        // bindViews opens prefs and finds the summary views, so refreshSummaries has to follow it.
        bindViews();
        loadAd();
        refreshSummaries();
        applyStatusBarColor();
    }

    @Override
    protected void onDestroy() {
        if (context != null) {
            announceNameOnlySwitch = null;
            smsAnnouncerSwitch = null;
            unknownNumberSwitch = null;

            // Dialogs still showing are dismissed before the activity goes, so their windows do
            // not outlive it; the null assignments then drop the references.
            if (specifyUnknownDialog != null) {
                specifyUnknownDialog.dismiss();
                specifyUnknownDialog = null;
            }

            if (textAfterSmsDialog != null) {
                textAfterSmsDialog.dismiss();
                textAfterSmsDialog = null;
            }

            if (textBeforeSmsDialog != null) {
                textBeforeSmsDialog.dismiss();
                textBeforeSmsDialog = null;
            }

            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }

            initialTv = null;
            repeatTimeTv = null;
            delayAnnouncementTv = null;
            announceUnknownNumberTv = null;
            specifyUnknownNumberTv = null;
            announceNameOnlyTv = null;
            textBeforeSmsTv = null;
            textAfterSmsTv = null;
            parentInitialDelayTime = null;
            parentRepeatTime = null;
            parentDelayAnnouncement = null;
            parentAnnouncementUnknownNumber = null;
            parentSpecifyUnknown = null;
            parentAnnounceNameOnly = null;
            parentTextBeforeSms = null;
            parentTextAfterSms = null;
            context = null;

            super.onDestroy();
        }
    }

    /**
     * Finds every view, restores the switch states, wires the shared listeners and finally applies
     * the enabled or disabled look for the master switch.
     */
    private void bindViews() {
        announceNameOnlySwitch = findViewById(R.id.switch_announce_name_only);
        smsAnnouncerSwitch = findViewById(R.id.switch_sms_announcer);
        unknownNumberSwitch = findViewById(R.id.switch_announcement_unknown_number);
        whatsappContentSwitch = findViewById(R.id.switch_whatsapp_content);
        smsContentSwitch = findViewById(R.id.switch_sms_content);
        // MODE_PRIVATE limits the file to this app; the delay and repeat keys are read and written
        // here directly rather than through AnnouncerPrefs.
        prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        parentReadWhatsappContent = findViewById(R.id.parent_read_whatsapp_content);
        parentReadSmsContent = findViewById(R.id.parent_read_sms_content);
        parentInitialDelayTime = findViewById(R.id.parent_initial_delay_time);
        parentRepeatTime = findViewById(R.id.parent_repeat_time);
        parentDelayAnnouncement = findViewById(R.id.parent_delay_announcement);
        parentAnnouncementUnknownNumber = findViewById(R.id.parent_announcement_unknown_number);
        parentSpecifyUnknown = findViewById(R.id.parent_specify_unknown);
        parentAnnounceNameOnly = findViewById(R.id.parent_announce_name_only);
        parentTextBeforeSms = findViewById(R.id.parent_text_befor_sms);
        parentTextAfterSms = findViewById(R.id.parent_text_after_sms);
        initialDelayValue = findViewById(R.id.initial_delay_value);
        repeatTimeValue = findViewById(R.id.repeat_time_value);
        delayAnnouncementValue = findViewById(R.id.delay_announcement_value);
        specifyUnknownValue = findViewById(R.id.specify_unknown_value);
        textBeforeSmsValue = findViewById(R.id.text_befor_sms_value);
        textAfterSmsValue = findViewById(R.id.text_after_sms_value);
        initialTv = findViewById(R.id.initial_tv);
        repeatTimeTv = findViewById(R.id.repeat_time_tv);
        delayAnnouncementTv = findViewById(R.id.delay_announcement_tv);
        announceUnknownNumberTv = findViewById(R.id.announce_unknown_number_tv);
        specifyUnknownNumberTv = findViewById(R.id.specify_unknown_number_tv);
        announceNameOnlyTv = findViewById(R.id.announce_name_only_tv);
        textBeforeSmsTv = findViewById(R.id.text_befor_sms_tv);
        textAfterSmsTv = findViewById(R.id.text_after_sms_tv);

        announceNameOnlySwitch = findViewById(R.id.switch_announce_name_only);
        smsAnnouncerSwitch = findViewById(R.id.switch_sms_announcer);
        unknownNumberSwitch = findViewById(R.id.switch_announcement_unknown_number);

        // The states are restored before the checked listener is attached below, so restoring them
        // does not fire checkedListener and write the same values back.
        smsAnnouncerSwitch.setChecked(AnnouncerPrefs.isSmsAnnouncerEnabled(context));
        unknownNumberSwitch.setChecked(AnnouncerPrefs.isAnnounceUnknownSmsNumber(context));
        announceNameOnlySwitch.setChecked(AnnouncerPrefs.isSmsAnnounceNameOnly(context));
        whatsappContentSwitch.setChecked(AnnouncerPrefs.isReadWhatsappContent(context));
        smsContentSwitch.setChecked(AnnouncerPrefs.isReadSmsContent(context));

        // The two content rows also get the listener, but updateSmsOptionsEnabled never changes
        // their clickability, so they keep working with the announcer off.
        parentReadWhatsappContent.setOnClickListener(clickListener);
        parentReadSmsContent.setOnClickListener(clickListener);
        parentInitialDelayTime.setOnClickListener(clickListener);
        parentRepeatTime.setOnClickListener(clickListener);
        parentDelayAnnouncement.setOnClickListener(clickListener);
        parentAnnouncementUnknownNumber.setOnClickListener(clickListener);
        parentTextBeforeSms.setOnClickListener(clickListener);
        parentTextAfterSms.setOnClickListener(clickListener);
        parentSpecifyUnknown.setOnClickListener(clickListener);
        parentAnnounceNameOnly.setOnClickListener(clickListener);

        whatsappContentSwitch.setOnCheckedChangeListener(checkedListener);
        smsContentSwitch.setOnCheckedChangeListener(checkedListener);
        smsAnnouncerSwitch.setOnCheckedChangeListener(checkedListener);
        announceNameOnlySwitch.setOnCheckedChangeListener(checkedListener);
        unknownNumberSwitch.setOnCheckedChangeListener(checkedListener);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // This must run after the setOnClickListener calls, which make each row clickable again.
        // It then locks the dependent rows if the announcer is off and reads unknownNumberSwitch,
        // which was restored above.
        updateSmsOptionsEnabled(AnnouncerPrefs.isSmsAnnouncerEnabled(context));
    }

    /**
     * Initializes the ads SDK and requests an ad on every create; AppUtils.shouldShowAds only
     * decides whether the view is visible, so the request is made even when the ad stays hidden.
     */
    private void loadAd() {
        MobileAds.initialize(this);
        NativeExpressAdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(AppUtils.shouldShowAds(context) ? View.VISIBLE : View.GONE);
    }

    /**
     * Rereads every stored choice and rewrites the summaries, so it is called after each save and
     * whenever a custom dialog closes.
     */
    private void refreshSummaries() {
        String times = getString(R.string.times);
        // With nothing stored, the index defaults to 1 and the summary shows " 2 second ". The
        // stored index must lie within 0 to 5, or the array lookup throws
        // ArrayIndexOutOfBoundsException.
        String delay = (String) delayOptions[prefs.getInt("initial_opt_sms", 1)];
        initialDelayValue.setText(delay);

        // Default index 1 gives " 1 " plus a space and the localized times string; valid indexes
        // are 0 to 6.
        String repeatTimeValueText = (String) repeatOptions[prefs.getInt("RepeatSpeakingOption_sms", 1)];
        repeatTimeValue.setText(repeatTimeValueText + " " + times);

        String annDelay = (String) delayOptions[prefs.getInt("DelaySpeakingOption_sms", 1)];
        delayAnnouncementValue.setText(annDelay);

        // The three free-text summaries come from AnnouncerPrefs rather than from prefs.
        specifyUnknownValue.setText(AnnouncerPrefs.getSmsUnknownNumberText(context));
        textBeforeSmsValue.setText(AnnouncerPrefs.getTextBeforeSms(context));
        textAfterSmsValue.setText(AnnouncerPrefs.getTextAfterSms(context));
    }

    /**
     * One listener serves all five switches, telling them apart by reference and persisting the
     * new state. It runs for user toggles and for any setChecked call that changes a switch's
     * state, including those in clickListener.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == smsAnnouncerSwitch) {
                AnnouncerPrefs.setSmsAnnouncerEnabled(context, isChecked);
                // Turning the master switch off greys and locks the dependent rows; turning it on
                // restores them and reapplies the unknown-number state.
                updateSmsOptionsEnabled(isChecked);
            } else if (buttonView == announceNameOnlySwitch) {
                AnnouncerPrefs.setSmsAnnounceNameOnly(context, isChecked);
            } else if (buttonView == unknownNumberSwitch) {
                AnnouncerPrefs.setAnnounceUnknownSmsNumber(context, isChecked);
                // Only the specify-unknown row depends on this switch.
                updateUnknownNumberViews(isChecked);
            } else if (buttonView == smsContentSwitch) {
                AnnouncerPrefs.setReadSmsContent(context, isChecked);
            } else if (buttonView == whatsappContentSwitch) {
                AnnouncerPrefs.setReadWhatsappContent(context, isChecked);
            }
        }
    };

    /**
     * Switches the dependent settings between the normal and disabled look. For example, with
     * enabled false, the labels get the disabled color, all ten icons and five switches turn grey,
     * the unknown-number and name-only switches are disabled, and eight rows stop responding to
     * taps. The master switch and the two content switches stay enabled, so the announcer can be
     * turned back on.
     */
    private void updateSmsOptionsEnabled(boolean enabled) {
        int textNormalColor = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int textDisableColor = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);

        if (enabled) {
            tintIconsAccent();
        } else {
            // Reusing textNormalColor lets one set of setTextColor calls below serve both states.
            textNormalColor = textDisableColor;
            tintIconsGrey();
        }

        unknownNumberSwitch.setEnabled(enabled);
        announceNameOnlySwitch.setEnabled(enabled);

        parentInitialDelayTime.setClickable(enabled);
        parentRepeatTime.setClickable(enabled);
        parentDelayAnnouncement.setClickable(enabled);
        parentAnnouncementUnknownNumber.setClickable(enabled);
        parentSpecifyUnknown.setClickable(enabled);
        parentAnnounceNameOnly.setClickable(enabled);
        parentTextBeforeSms.setClickable(enabled);
        parentTextAfterSms.setClickable(enabled);

        initialTv.setTextColor(textNormalColor);
        repeatTimeTv.setTextColor(textNormalColor);
        delayAnnouncementTv.setTextColor(textNormalColor);
        announceUnknownNumberTv.setTextColor(textNormalColor);
        specifyUnknownNumberTv.setTextColor(textNormalColor);
        announceNameOnlyTv.setTextColor(textNormalColor);
        textBeforeSmsTv.setTextColor(textNormalColor);
        textAfterSmsTv.setTextColor(textNormalColor);
        // With the announcer on, the specify-unknown row follows the unknown-number switch.
        if (enabled) {
            // tintIconsAccent has just tinted color_icon5 with the accent color, so this call
            // greys it again and locks the specify-unknown row when the unknown-number switch is
            // off.
            updateUnknownNumberViews(unknownNumberSwitch.isChecked());
        }
    }

    /**
     * Colors icon 5 and the specify-unknown label, and sets that row's clickability from the flag;
     * it does not look at the master switch itself.
     */
    private void updateUnknownNumberViews(boolean enabled) {
        int textNormalColor = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int textDisableColor = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);

        int color;
        if (enabled) {
            color = getResources().getColor(R.color.fancy_color2);
        } else {
            textNormalColor = textDisableColor;
            color = getResources().getColor(R.color.grey300);
        }

        AppUtils.setImageTint(context, findViewById(R.id.color_icon5), color);
        specifyUnknownNumberTv.setTextColor(textNormalColor);
        parentSpecifyUnknown.setClickable(enabled);
    }

    /**
     * Shows the delay choices with the stored index checked (1 when nothing is stored). Tapping an
     * item saves it and closes the dialog at once; there is no confirm button.
     */
    private void showDelayDialog() {
        // Only one single-choice dialog is kept in alertDialog, so any previous one is closed
        // before the field is reused.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        AlertDialog.Builder delayDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        delayDialogBuilder.setTitle(R.string.delay_announcement);

        delayDialogBuilder.setSingleChoiceItems(delayOptions, prefs.getInt("DelaySpeakingOption_sms", 1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                // Example: " 5 seconds " is pos 4 and saves 5000. The default branch saves 6000
                // only for pos 5; any other position saves nothing, but the dialog still closes.
                switch (pos) {
                    case 0:
                        saveDelaySetting(pos, 0);
                        break;
                    case 1:
                        saveDelaySetting(pos, 2000);
                        break;
                    case 2:
                        saveDelaySetting(pos, 3000);
                        break;
                    case 3:
                        saveDelaySetting(pos, 4000);
                        break;
                    case 4:
                        saveDelaySetting(pos, 5000);
                        break;
                    default:
                        if (pos == 5) {
                            saveDelaySetting(pos, 6000);
                            break;
                        }
                        break;
                }

                // alertDialog was assigned before show, so it refers to this dialog by the time an
                // item is tapped.
                alertDialog.dismiss();
            }
        });
        alertDialog = delayDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Writes the chosen index and its milliseconds in one commit, so the two keys stay paired.
     * commit writes synchronously, and its boolean result is not checked. The summaries are then
     * rebuilt so the new index shows.
     */
    private void saveDelaySetting(int opt, int delayMillis) {
        prefsEditor = prefs.edit();
        prefsEditor.putInt("DelaySpeakingOption_sms", opt);
        prefsEditor.putInt("DelayInMilliSeconds_sms", delayMillis);
        prefsEditor.commit();
        refreshSummaries();
    }

    /**
     * Same flow as showDelayDialog but on the initial-delay keys. It reuses delayOptions and the
     * same title string, so the two dialogs differ only in which keys they save.
     */
    private void showInitialDelayDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        AlertDialog.Builder delayDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        delayDialogBuilder.setTitle(R.string.delay_announcement);

        delayDialogBuilder.setSingleChoiceItems(delayOptions, prefs.getInt("initial_opt_sms", 1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // Example: position 2, " 3 seconds ", saves option 2 and 3000 ms under the initial
                // keys.
                switch (position) {
                    case 0:
                        saveInitialDelaySetting(position, 0);
                        break;
                    case 1:
                        saveInitialDelaySetting(position, 2000);
                        break;
                    case 2:
                        saveInitialDelaySetting(position, 3000);
                        break;
                    case 3:
                        saveInitialDelaySetting(position, 4000);
                        break;
                    case 4:
                        saveInitialDelaySetting(position, 5000);
                        break;
                    default:
                        if (position == 5) {
                            saveInitialDelaySetting(position, 6000);
                            break;
                        }
                        break;
                }
                alertDialog.dismiss();
            }
        });

        alertDialog = delayDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Keeps "initial_opt_sms" and "initial_second_sms" in step: the index and milliseconds, for
     * example (1, 2000), commit together before the summaries are rebuilt.
     */
    private void saveInitialDelaySetting(int opt, int delayMillis) {
        prefsEditor = prefs.edit();
        prefsEditor.putInt("initial_opt_sms", opt);
        prefsEditor.putInt("initial_second_sms", delayMillis);
        prefsEditor.commit();
        refreshSummaries();
    }

    /**
     * Works like the delay dialogs, but with seven options and a stored count instead of
     * milliseconds.
     */
    private void showRepeatDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        AlertDialog.Builder delayDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));

        delayDialogBuilder.setTitle(R.string.repeat_time);
        // With nothing stored, index 1 (1 time) is preselected, as refreshSummaries() shows it and
        // NotificationService announces once.
        delayDialogBuilder.setSingleChoiceItems(repeatOptions,
                prefs.getInt("RepeatSpeakingOption_sms", 1),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        // The list has seven items, so every tap lands in one of these cases and
                        // saves something.
                        switch (pos) {
                            case 0:
                                // Continuously
                                saveRepeatSetting(pos, 100);
                                break;
                            case 1:
                                // User Choice 1 time
                                saveRepeatSetting(pos, 1);
                                break;
                            case 2:
                                // User Choice 2 time
                                saveRepeatSetting(pos, 2);
                                break;
                            case 3:
                                // User Choice 4 time
                                saveRepeatSetting(pos, 4);
                                break;
                            case 4:
                                // User Choice 5 time
                                saveRepeatSetting(pos, 5);
                                break;
                            case 5:
                                // User Choice 8 time
                                saveRepeatSetting(pos, 8);
                                break;
                            case 6:
                                // User Choice 10 time
                                saveRepeatSetting(pos, 10);
                                break;
                        }
                        alertDialog.dismiss();
                    }

                });
        alertDialog = delayDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Commits the index and count together, for example (0, 100) for continuous or (5, 8), then
     * rebuilds the summaries.
     */
    private void saveRepeatSetting(int opt, int repeatCount) {
        prefsEditor = prefs.edit();
        prefsEditor.putInt("RepeatSpeakingOption_sms", opt);
        prefsEditor.putInt("RepeatSpeakCount_sms", repeatCount);
        prefsEditor.commit();
        refreshSummaries();
    }

    /**
     * One listener serves all ten rows. Rows that mirror a switch flip it, and rows that hold a
     * value open a dialog whose result refreshSummaries shows.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == parentInitialDelayTime) {
                showInitialDelayDialog();
            } else if (v == parentRepeatTime) {
                showRepeatDialog();
            } else if (v == parentDelayAnnouncement) {
                showDelayDialog();
            } else if (v == parentAnnouncementUnknownNumber) {
                // setChecked changes the switch and so also runs checkedListener, which already
                // stores the value and updates the views; the explicit calls below store the same
                // value again.
                if (unknownNumberSwitch.isChecked()) {
                    unknownNumberSwitch.setChecked(false);
                    AnnouncerPrefs.setAnnounceUnknownSmsNumber(context, false);
                    updateUnknownNumberViews(false);
                } else {
                    unknownNumberSwitch.setChecked(true);
                    AnnouncerPrefs.setAnnounceUnknownSmsNumber(context, true);
                    updateUnknownNumberViews(true);
                }
            } else if (v == parentAnnounceNameOnly) {
                // This row relies on checkedListener alone to store the flipped value.
                announceNameOnlySwitch.setChecked(!announceNameOnlySwitch.isChecked());
            } else if (v == parentReadWhatsappContent) {
                // Same pattern as the unknown-number row: the state change also reaches
                // checkedListener.
                if (whatsappContentSwitch.isChecked()) {
                    whatsappContentSwitch.setChecked(false);
                    AnnouncerPrefs.setReadWhatsappContent(context, false);
                } else {
                    whatsappContentSwitch.setChecked(true);
                    AnnouncerPrefs.setReadWhatsappContent(context, true);
                }
            } else if (v == parentReadSmsContent) {
                if (smsContentSwitch.isChecked()) {
                    smsContentSwitch.setChecked(false);
                    AnnouncerPrefs.setReadSmsContent(context, false);
                } else {
                    smsContentSwitch.setChecked(true);
                    AnnouncerPrefs.setReadSmsContent(context, true);
                }
            } else if (v == parentSpecifyUnknown) {
                // A new dialog is created on each tap, and the field keeps the latest one for
                // onDestroy. The dismiss listener rereads the summaries, so any value the dialog
                // stored shows once it closes.
                specifyUnknownDialog = new UnknownSmsDialog(SMSAnnouncerSettingsActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                specifyUnknownDialog.show();
                specifyUnknownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshSummaries();
                    }
                });
            } else if (v == parentTextBeforeSms) {
                // Same pattern for the text before the SMS, whose summary is textBeforeSmsValue.
                textBeforeSmsDialog = new BeforeSenderSettingDialog(SMSAnnouncerSettingsActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                textBeforeSmsDialog.show();
                textBeforeSmsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshSummaries();
                    }
                });
            } else if (v == parentTextAfterSms) {
                // Same pattern for the text after the SMS, whose summary is textAfterSmsValue.
                textAfterSmsDialog = new AfterCallSettingDialog(SMSAnnouncerSettingsActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                textAfterSmsDialog.show();
                textAfterSmsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshSummaries();
                    }
                });
            }
        }

    };

    /**
     * Window.setStatusBarColor exists from API 21 (Lollipop), so the runtime check skips it on
     * older devices; the annotation keeps lint from flagging the call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.fancy_color2));
        }
    }

    /**
     * Tints the same ten icons and five switches as tintIconsAccent, using grey300;
     * updateUnknownNumberViews may recolor icon 5 afterwards.
     */
    private void tintIconsGrey() {
        int color = getResources().getColor(R.color.grey300);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon1), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon2), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon3), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon4), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon5), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon6), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon7), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon8), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon9), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon15), color);
        AppUtils.setSwitchTint(whatsappContentSwitch, color);
        AppUtils.setSwitchTint(smsContentSwitch, color);
        AppUtils.setSwitchTint(announceNameOnlySwitch, color);
        AppUtils.setSwitchTint(smsAnnouncerSwitch, color);
        AppUtils.setSwitchTint(unknownNumberSwitch, color);
    }

    /**
     * Accent counterpart of tintIconsGrey, using fancy_color2, the same color as the status bar
     * and as icon 5 when the unknown-number option is on.
     */
    private void tintIconsAccent() {
        int color = getResources().getColor(R.color.fancy_color2);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon1), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon2), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon3), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon4), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon5), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon6), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon7), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon8), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon9), color);
        AppUtils.setImageTint(context, findViewById(R.id.color_icon15), color);
        AppUtils.setSwitchTint(whatsappContentSwitch, color);
        AppUtils.setSwitchTint(smsContentSwitch, color);
        AppUtils.setSwitchTint(announceNameOnlySwitch, color);
        AppUtils.setSwitchTint(smsAnnouncerSwitch, color);
        AppUtils.setSwitchTint(unknownNumberSwitch, color);
    }
}
