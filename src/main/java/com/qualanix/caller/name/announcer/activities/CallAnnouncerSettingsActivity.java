/*
 * Runs the settings screen for a caller-name announcer. It loads stored values into switches and
 * summary labels, lets the user change them through switches, single-choice dialogs and three
 * custom text dialogs, and writes each change back at once. Switch states go through
 * AnnouncerPrefs, while this class writes delay and repeat choices into the "SpeakCallerName"
 * preferences as an option index plus a derived number. The master announcer switch drives
 * setSettingsEnabled, which greys out or re-enables the rows, and the unknown-number switch in
 * turn gates the row for the unknown-number text. The save methods and the custom dialogs'
 * dismissals end in updateValueLabels, which re-reads the summaries from storage.
 */
package com.qualanix.caller.name.announcer.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.dialogs.UnknownCallDialog;
import com.qualanix.caller.name.announcer.dialogs.TextAfterCallDialog;
import com.qualanix.caller.name.announcer.dialogs.BeforeCallerSettingDialog;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;
import com.qualanix.caller.name.announcer.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Holds the view references found in bindViews and one shared AlertDialog. The anonymous listeners
 * below compare the tapped view or toggled switch by reference against these fields to choose what
 * to do, so the fields must be set before any listener can fire.
 */
public class CallAnnouncerSettingsActivity extends AppCompatActivity {
    /**
     * Labels for both delay dialogs, indexed by the stored option. Index 0 means no delay, and
     * each index i from 1 to 5 stands for i+1 seconds, matching the milliseconds written in the
     * dialog callbacks. For example, index 3 shows " 4 seconds " and saves 4000.
     */
    CharSequence[] delayOptions = {" No delay ", " 2 second ", " 3 seconds ", " 4 seconds ", " 5 seconds ",
                                   " 6 seconds "};
    /**
     * The single open choice dialog. Each show method dismisses and clears it before building a
     * new one, so at most one of the three choice dialogs is open, and onDestroy dismisses
     * whatever is left.
     */
    AlertDialog alertDialog;
    /**
     * Set to this activity in onCreate before bindViews, which passes it to AnnouncerPrefs and
     * AppUtils; cleared in onDestroy.
     */
    private Context context;
    private LinearLayout parentInitialDelayTime, parentRepeatTime, parentDelayAnnouncement, parentAnnounceUnknownNumber,
            parentSpecifyUnknown, parentAnnounceNameOnly, parentTextBeforeCaller, parentTextAfterCaller;
    private TextView initialDelayValue, repeatTimeValue, delayAnnouncementValue, specifyUnknownValue, textBeforeCallerValue, textAfterCallerValue,
            initialTv, repeatTimeTv, delayAnnouncementTv, announceUnknownNumberTv, specifyUnknownNumberTv, announceNameOnlyTv, textBeforeCallerTv,
            textAfterCallerTv;
    private SwitchCompat switchCallAnnouncer, switchAnnounceNameOnly, switchAnnounceUnknownNumber;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Kept in fields only so onDestroy can dismiss them; each tap on their row replaces the field
     * with a new instance.
     */
    private BeforeCallerSettingDialog textBeforeCallerDialog;
    private TextAfterCallDialog textAfterCallerDialog;
    private UnknownCallDialog specifyUnknownDialog;
    /**
     * One listener serves all eight rows. A row stops reacting only when setSettingsEnabled or
     * updateSpecifyUnknownState has made it non-clickable.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == parentInitialDelayTime)
                showInitialDelayDialog();
            else if (view == parentRepeatTime) {
                showRepeatTimeDialog();
            }
            else if (view == parentDelayAnnouncement) {
                showDelayAnnouncementDialog();
            } else if (view == parentAnnounceUnknownNumber) {
                // Tapping the row flips the switch by hand. Because the state really changes,
                // setChecked also fires checkedChangeListener, which stores the same value and
                // updates the specify-unknown row a second time.
                boolean enabled = !switchAnnounceUnknownNumber.isChecked();
                switchAnnounceUnknownNumber.setChecked(enabled);
                AnnouncerPrefs.setAnnounceUnknownNumber(context, enabled);
                updateSpecifyUnknownState(enabled);
            } else if (view == parentAnnounceNameOnly) {
                // Only the switch is flipped here; the checked-change listener that setChecked
                // triggers stores the new value.
                switchAnnounceNameOnly.setChecked(!switchAnnounceNameOnly.isChecked());
            } else if (view == parentSpecifyUnknown) {
                // The dismiss listener refreshes the summaries, so the label re-reads the
                // unknown-number text from AnnouncerPrefs once the dialog closes. It is attached
                // right after show(), before the user can close the dialog.
                specifyUnknownDialog = new UnknownCallDialog(CallAnnouncerSettingsActivity.this,
                                                             android.R.style.Theme_Holo_Dialog_NoActionBar);
                specifyUnknownDialog.show();
                specifyUnknownDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateValueLabels();
                    }
                });
            } else if (view == parentTextBeforeCaller) {
                // Same show-then-refresh pattern as the unknown-number dialog, for the text spoken
                // before the caller name.
                textBeforeCallerDialog = new BeforeCallerSettingDialog(CallAnnouncerSettingsActivity.this,
                                                                       android.R.style.Theme_Holo_Dialog_NoActionBar);
                textBeforeCallerDialog.show();
                textBeforeCallerDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateValueLabels();
                    }
                });
            } else if (view == parentTextAfterCaller) {
                // Same pattern again, for the text spoken after the caller name.
                textAfterCallerDialog = new TextAfterCallDialog(CallAnnouncerSettingsActivity.this,
                                                                android.R.style.Theme_Holo_Dialog_NoActionBar);
                textAfterCallerDialog.show();
                textAfterCallerDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateValueLabels();
                    }
                });
            }
        }
    };
    /**
     * Fires for user toggles and for any setChecked call made after bindViews attaches it. It
     * stores the new state, and for the master and unknown-number switches it also updates which
     * rows look and act enabled.
     */
    private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (compoundButton == switchCallAnnouncer) {
                AnnouncerPrefs.setCallAnnouncerEnabled(context, isChecked);
                // The master switch is never disabled by setSettingsEnabled, so it can always turn
                // the rest of the screen back on.
                setSettingsEnabled(isChecked);
            } else if (compoundButton == switchAnnounceNameOnly) {
                AnnouncerPrefs.setAnnounceNameOnly(context, isChecked);
            } else if (compoundButton == switchAnnounceUnknownNumber) {
                AnnouncerPrefs.setAnnounceUnknownNumber(context, isChecked);
                updateSpecifyUnknownState(isChecked);
            }
        }
    };
    /**
     * Labels for the repeat dialog. Position 0 is stored with a count of 100, and positions 1 to 6
     * with counts 1, 2, 4, 5, 8 and 10, matching their labels.
     */
    private CharSequence[] repeatOptions = {"Continuosly Announce", " 1 ", " 2 ", " 4 ", " 5 ", " 8 ", " 10 "};

    /**
     * Stores the chosen index and its delay in milliseconds under a pair of keys, commits
     * synchronously, then refreshes the labels. updateValueLabels and showDelayAnnouncementDialog
     * read the index back under the same key name.
     */
    private void saveDelaySettings(int opt, int delay) {
        prefsEditor = prefs.edit();
        prefsEditor.putInt("DelaySpeakingOption_call", opt);
        prefsEditor.putInt("DelayInMilliSeconds_call", delay);
        prefsEditor.commit();
        updateValueLabels();
    }

    /**
     * Makes the row for the unknown-number text look and act enabled or disabled. When enabled,
     * icon 5 gets the accent tint and the title gets the normal text colour. Otherwise both turn
     * grey and the row stops taking taps; the value label beside it keeps its colour.
     */
    private void updateSpecifyUnknownState(boolean enabled) {
        int colorOn = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int colorOff = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);
        int colorAccent = getResources().getColor(R.color.fancy_color1);
        if (enabled) {
            AppUtils.tintImageView(context, findViewById(R.id.color_icon5), colorAccent);
        } else {
            int color = getResources().getColor(R.color.grey300);
            AppUtils.tintImageView(context, findViewById(R.id.color_icon5), color);
            // Reusing colorOn for the disabled case lets one setTextColor call below serve both
            // branches.
            colorOn = colorOff;
        }
        specifyUnknownNumberTv.setTextColor(colorOn);
        parentSpecifyUnknown.setClickable(enabled);
    }

    /**
     * Same commit-then-refresh sequence as saveDelaySettings, under the initial_opt_call and
     * initial_second_call keys used by showInitialDelayDialog and updateValueLabels.
     */
    private void saveInitialDelay(int opt, int delay) {
        prefsEditor = prefs.edit();
        prefsEditor.putInt("initial_opt_call", opt);
        prefsEditor.putInt("initial_second_call", delay);
        prefsEditor.commit();
        updateValueLabels();
    }

    /**
     * Applies the master switch state to the rest of the screen. It sets the tints, the enabled
     * state of the other two switches, the clickability of all eight rows and the colour of their
     * titles.
     */
    private void setSettingsEnabled(boolean enabled) {
        int colorOn = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int colorOff = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);
        if (enabled) {
            tintIconsAccent();
        } else {
            tintIconsGrey();
            colorOn = colorOff;
        }
        switchAnnounceUnknownNumber.setEnabled(enabled);
        switchAnnounceNameOnly.setEnabled(enabled);
        parentInitialDelayTime.setClickable(enabled);
        parentRepeatTime.setClickable(enabled);
        parentDelayAnnouncement.setClickable(enabled);
        parentAnnounceUnknownNumber.setClickable(enabled);
        // This may be turned off again at the end. With the announcer enabled and the
        // unknown-number switch off, updateSpecifyUnknownState(false) leaves this row grey and
        // non-clickable.
        parentSpecifyUnknown.setClickable(enabled);
        parentAnnounceNameOnly.setClickable(enabled);
        parentTextBeforeCaller.setClickable(enabled);
        parentTextAfterCaller.setClickable(enabled);
        initialTv.setTextColor(colorOn);
        repeatTimeTv.setTextColor(colorOn);
        delayAnnouncementTv.setTextColor(colorOn);
        announceUnknownNumberTv.setTextColor(colorOn);
        specifyUnknownNumberTv.setTextColor(colorOn);
        announceNameOnlyTv.setTextColor(colorOn);
        textBeforeCallerTv.setTextColor(colorOn);
        textAfterCallerTv.setTextColor(colorOn);
        // With the announcer on, the specify-unknown row follows the unknown-number switch.
        if (enabled) {
            updateSpecifyUnknownState(switchAnnounceUnknownNumber.isChecked());
        }
    }

    /**
     * Stores the repeat index and its count. Index 0 comes with a count of 100, and the other
     * indexes with the number on their label.
     */
    private void saveRepeatSettings(int opt, int repeat) {
        prefsEditor = prefs.edit();
        prefsEditor.putInt("RepeatSpeakingOption_call", opt);
        prefsEditor.putInt("RepeatSpeakCount_call", repeat);
        prefsEditor.commit();
        updateValueLabels();
    }

    /**
     * setStatusBarColor exists only from API 21 (Lollipop). The runtime check skips it on older
     * devices, and the annotation only tells lint that the call inside is guarded.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.fancy_color1));
        }
    }

    /**
     * Tints the eight row icons color_icon1 to color_icon8 and all three switches grey300. This
     * includes the master switch, which looks grey but stays usable because setSettingsEnabled
     * never disables it.
     */
    private void tintIconsGrey() {

        int tintColorDisabled = getResources().getColor(R.color.grey300);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon1), tintColorDisabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon2), tintColorDisabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon3), tintColorDisabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon4), tintColorDisabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon5), tintColorDisabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon6), tintColorDisabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon7), tintColorDisabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon8), tintColorDisabled);
        AppUtils.tintSwitch(switchAnnounceNameOnly, tintColorDisabled);
        AppUtils.tintSwitch(switchCallAnnouncer, tintColorDisabled);
        AppUtils.tintSwitch(switchAnnounceUnknownNumber, tintColorDisabled);
    }

    /**
     * Tint all the buttons and icons to one color
     */
    private void tintIconsAccent() {
        // Counterpart of tintIconsGrey using fancy_color1, the same colour used for the status bar
        // and for the icon-5 accent in updateSpecifyUnknownState.
        int tintColorEnabled = getResources().getColor(R.color.fancy_color1);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon1), tintColorEnabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon2), tintColorEnabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon3), tintColorEnabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon4), tintColorEnabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon5), tintColorEnabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon6), tintColorEnabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon7), tintColorEnabled);
        AppUtils.tintImageView(context, findViewById(R.id.color_icon8), tintColorEnabled);
        AppUtils.tintSwitch(switchAnnounceNameOnly, tintColorEnabled);
        AppUtils.tintSwitch(switchCallAnnouncer, tintColorEnabled);
        AppUtils.tintSwitch(switchAnnounceUnknownNumber, tintColorEnabled);
    }

    /**
     * The ad is requested whatever AppUtils.shouldShowAds returns. That check only chooses between
     * VISIBLE and GONE, so a hidden ad view still loads.
     */
    private void initAds() {
        MobileAds.initialize(this);
        NativeExpressAdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        if (AppUtils.shouldShowAds(context)) {
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView and after context is set, since every lookup and
     * AnnouncerPrefs call here depends on them.
     */
    private void bindViews() {
        prefs = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

        parentInitialDelayTime = findViewById(R.id.parent_initial_delay_time);
        parentRepeatTime = findViewById(R.id.parent_repeat_time);
        parentDelayAnnouncement = findViewById(R.id.parent_delay_announcement);
        parentAnnounceUnknownNumber = findViewById(R.id.parent_announcement_unknown_number);
        parentSpecifyUnknown = findViewById(R.id.parent_specify_unknown);
        parentAnnounceNameOnly = findViewById(R.id.parent_announce_name_only);
        parentTextBeforeCaller = findViewById(R.id.parent_text_befor_caller);
        parentTextAfterCaller = findViewById(R.id.parent_text_after_caller);

        initialDelayValue = findViewById(R.id.initial_delay_value);
        repeatTimeValue = findViewById(R.id.repeat_time_value);
        delayAnnouncementValue = findViewById(R.id.delay_announcement_value);
        specifyUnknownValue = findViewById(R.id.specify_unknown_value);
        textBeforeCallerValue = findViewById(R.id.text_befor_caller_value);
        textAfterCallerValue = findViewById(R.id.text_after_caller_value);

        initialTv = findViewById(R.id.initial_tv);
        repeatTimeTv = findViewById(R.id.repeat_time_tv);
        delayAnnouncementTv = findViewById(R.id.delay_announcement_tv);
        announceUnknownNumberTv = findViewById(R.id.announce_unknown_number_tv);
        specifyUnknownNumberTv = findViewById(R.id.specify_unknown_number_tv);
        announceNameOnlyTv = findViewById(R.id.announce_name_only_tv);
        textBeforeCallerTv = findViewById(R.id.text_befor_caller_tv);
        textAfterCallerTv = findViewById(R.id.text_after_caller_tv);

        switchAnnounceNameOnly = findViewById(R.id.switch_announce_name_only);
        switchCallAnnouncer = findViewById(R.id.switch_call_announcer);
        switchAnnounceUnknownNumber = findViewById(R.id.switch_announcement_unknown_number);
        // Switch states are restored before the listeners are attached below, so these setChecked
        // calls do not write back to AnnouncerPrefs or recolour any row.
        switchCallAnnouncer.setChecked(AnnouncerPrefs.isCallAnnouncerEnabled(context));
        switchAnnounceUnknownNumber.setChecked(AnnouncerPrefs.isAnnounceUnknownNumber(context));
        switchAnnounceNameOnly.setChecked(AnnouncerPrefs.isAnnounceNameOnly(context));
        // setOnClickListener makes each row clickable, which is why setSettingsEnabled has to run
        // after these calls to disable the rows when the announcer is off.
        parentInitialDelayTime.setOnClickListener(clickListener);
        parentRepeatTime.setOnClickListener(clickListener);
        parentDelayAnnouncement.setOnClickListener(clickListener);
        parentAnnounceUnknownNumber.setOnClickListener(clickListener);
        parentTextBeforeCaller.setOnClickListener(clickListener);
        parentTextAfterCaller.setOnClickListener(clickListener);
        parentSpecifyUnknown.setOnClickListener(clickListener);
        parentAnnounceNameOnly.setOnClickListener(clickListener);

        switchCallAnnouncer.setOnCheckedChangeListener(checkedChangeListener);
        switchAnnounceNameOnly.setOnCheckedChangeListener(checkedChangeListener);
        switchAnnounceUnknownNumber.setOnCheckedChangeListener(checkedChangeListener);

        // The back control simply finishes the activity; nothing needs saving here because every
        // change is already stored when it happens.
        findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs last so its clickability changes override the ones made by setOnClickListener
        // above. It reads the stored flag, which matches the master switch restored earlier.
        setSettingsEnabled(AnnouncerPrefs.isCallAnnouncerEnabled(context));
    }

    /**
     * Rebuilds every summary from storage rather than from dialog state. The stored indexes pick
     * the label text, with defaults of 1 for both delays and 2 for repeat when nothing is stored.
     * For example, a stored repeat index of 3 gives " 4 ", then a space, then the times string.
     */
    private void updateValueLabels() {
        String times = getString(R.string.times);
        String value;
        value = delayOptions[prefs.getInt("initial_opt_call", 1)].toString();
        initialDelayValue.setText(value);
        value = repeatOptions[prefs.getInt("RepeatSpeakingOption_call", 2)].toString();
        repeatTimeValue.setText(value + " " + times);
        value = delayOptions[prefs.getInt("DelaySpeakingOption_call", 1)].toString();
        delayAnnouncementValue.setText(value);
        value = AnnouncerPrefs.getUnknownNumberText(context);
        specifyUnknownValue.setText(value);
        value = AnnouncerPrefs.getTextBeforeCaller(context);
        textBeforeCallerValue.setText(value);
        value = AnnouncerPrefs.getTextAfterCaller(context);
        textAfterCallerValue.setText(value);
    }

    /**
     * Opens a single-choice list with the stored DelaySpeakingOption_call index preselected, or 1
     * if unset. Picking item 2 saves index 2 and 3000 ms, and the dialog then closes.
     */
    private void showDelayAnnouncementDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle(R.string.delay_announcement);
        builder.setSingleChoiceItems(delayOptions, prefs.getInt("DelaySpeakingOption_call", 1),
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int item) {
                                             switch (item) {
                                                 case 0:
                                                     saveDelaySettings(item, 0);
                                                     break;
                                                 case 1:
                                                     saveDelaySettings(item, 2000);
                                                     break;
                                                 case 2:
                                                     saveDelaySettings(item, 3000);
                                                     break;
                                                 case 3:
                                                     saveDelaySettings(item, 4000);
                                                     break;
                                                 case 4:
                                                     saveDelaySettings(item, 5000);
                                                     break;
                                                 case 5:
                                                     saveDelaySettings(item, 6000);
                                                     break;
                                             }
                                             // The choice is saved on the first tap and the dialog
                                             // closes at once, since no confirm buttons are added.
                                             // alertDialog is assigned by create() below before
                                             // any tap can reach this code.
                                             alertDialog.dismiss();
                                         }
                                     });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Uses the same list and millisecond mapping as the delay-announcement dialog but stores under
     * the initial-delay keys. Item 0 saves 0 ms, and nothing stored preselects item 1.
     */
    private void showInitialDelayDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle(R.string.delay_announcement);
        builder.setSingleChoiceItems(delayOptions, prefs.getInt("initial_opt_call", 1),
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int item) {
                                             switch (item) {
                                                 case 0:
                                                     saveInitialDelay(item, 0);
                                                     break;
                                                 case 1:
                                                     saveInitialDelay(item, 2000);
                                                     break;
                                                 case 2:
                                                     saveInitialDelay(item, 3000);
                                                     break;
                                                 case 3:
                                                     saveInitialDelay(item, 4000);
                                                     break;
                                                 case 4:
                                                     saveInitialDelay(item, 5000);
                                                     break;
                                                 case 5:
                                                     saveInitialDelay(item, 6000);
                                                     break;
                                             }
                                             alertDialog.dismiss();
                                         }
                                     });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same pattern for repeat counts. Choosing item 5 stores index 5 with a count of 8, and the
     * label then shows " 8 " followed by the times string.
     */
    private void showRepeatTimeDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setTitle(R.string.repeat_time);
        // With nothing stored, position 2 is preselected, as updateValueLabels shows it and
        // CallServices repeats twice.
        builder.setSingleChoiceItems(repeatOptions, prefs.getInt("RepeatSpeakingOption_call", 2),
                                     new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int item) {
                                             switch (item) {
                                                 case 0:
                                                     saveRepeatSettings(item, 100);
                                                     break;
                                                 case 1:
                                                     saveRepeatSettings(item, 1);
                                                     break;
                                                 case 2:
                                                     saveRepeatSettings(item, 2);
                                                     break;
                                                 case 3:
                                                     saveRepeatSettings(item, 4);
                                                     break;
                                                 case 4:
                                                     saveRepeatSettings(item, 5);
                                                     break;
                                                 case 5:
                                                     saveRepeatSettings(item, 8);
                                                     break;
                                                 case 6:
                                                     saveRepeatSettings(item, 10);
                                                     break;
                                             }
                                             alertDialog.dismiss();
                                         }
                                     });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Order matters here. The layout must be set before views are found, context must be set
     * before bindViews uses it, and bindViews must run before updateValueLabels, which needs prefs
     * and the value views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_settings);
        context = this;
        bindViews();
        initAds();
        updateValueLabels();
        applyStatusBarColor();
    }

    /**
     * Dismisses the three custom dialogs and the choice dialog so none of them outlives this
     * activity's window, then drops the view and context references held in fields.
     */
    @Override
    protected void onDestroy() {
        if (context != null) {
            switchAnnounceNameOnly = null;
            switchCallAnnouncer = null;
            switchAnnounceUnknownNumber = null;
            if (specifyUnknownDialog != null) {
                specifyUnknownDialog.dismiss();
                specifyUnknownDialog = null;
            }
            if (textAfterCallerDialog != null) {
                textAfterCallerDialog.dismiss();
                textAfterCallerDialog = null;
            }
            if (textBeforeCallerDialog != null) {
                textBeforeCallerDialog.dismiss();
                textBeforeCallerDialog = null;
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
            textBeforeCallerTv = null;
            textAfterCallerTv = null;
            parentInitialDelayTime = null;
            parentRepeatTime = null;
            parentDelayAnnouncement = null;
            parentAnnounceUnknownNumber = null;
            parentSpecifyUnknown = null;
            parentAnnounceNameOnly = null;
            parentTextBeforeCaller = null;
            parentTextAfterCaller = null;
            context = null;
            super.onDestroy();
        }
    }
}
