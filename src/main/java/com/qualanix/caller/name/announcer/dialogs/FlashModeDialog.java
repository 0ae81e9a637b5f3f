/*
 * Edits three stored on/off settings for normal, vibrate and silent mode through AnnouncerPrefs.
 * The constructor loads the stored flags into fields and sets the switches from them. After that,
 * tapping a row flips its switch, and checkedListener copies each switch change into the matching
 * field. OK writes the fields only when at least one is on. Cancel or an outside tap closes
 * without writing, so the next dialog shows the stored values again.
 */
package com.qualanix.caller.name.announcer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;
import com.qualanix.caller.name.announcer.util.AppUtils;

public class FlashModeDialog extends Dialog {

    private Activity activity;
    private SwitchCompat normalSwitch;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat silentSwitch;
    private TextView okButton;
    private TextView cancelButton;
    private RelativeLayout normalModeLayout;
    private RelativeLayout vibrateModeLayout;
    private RelativeLayout silentModeLayout;
    /**
     * These three fields hold the current switch states. saveSettings and the OK check read only
     * these fields, never the switches.
     */
    private boolean silentEnabled;
    private boolean vibrateEnabled;
    private boolean normalEnabled;

    /**
     * A row tap flips its switch instead of the field. The switch change then fires
     * checkedListener, which keeps the field and the UI in step.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // If the switch is on, it is turned off; otherwise it is turned on. The other two
                // rows work the same way.
                case R.id.rlNormalMode:
                    if (normalSwitch.isChecked()) {
                        normalSwitch.setChecked(false);
                    } else {
                        normalSwitch.setChecked(true);
                    }
                    break;

                case R.id.rlVibrateMode:
                    if (vibrateSwitch.isChecked()) {
                        vibrateSwitch.setChecked(false);
                    } else {
                        vibrateSwitch.setChecked(true);
                    }
                    break;

                case R.id.rlSilentMode:
                    if (silentSwitch.isChecked()) {
                        silentSwitch.setChecked(false);
                    } else {
                        silentSwitch.setChecked(true);
                    }
                    break;

                // dismiss runs once saveSettings stored the modes. With all three off, only the
                // message is shown and the dialog stays open to correct them.
                case R.id.battery_setting_bt_ok:
                    saveSettings();
                    if (normalEnabled || vibrateEnabled || silentEnabled) {
                        dismiss();
                    }
                    break;

                // Closes without saving. The edited fields are dropped, and the stored values stay
                // as they were.
                case R.id.battery_setting_bt_cancel:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Copies each switch's new state into its field. Any other id falls to default and changes
     * nothing.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {

                case R.id.ivNormalMode:
                    normalEnabled = isChecked;
                    break;

                case R.id.ivVibrateMode:
                    vibrateEnabled = isChecked;
                    break;

                case R.id.ivSilentMode:
                    silentEnabled = isChecked;
                    break;

                default:
                    break;
            }
        }
    };


    public FlashModeDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.flash_mode_setting);

        okButton = findViewById(R.id.battery_setting_bt_ok);
        cancelButton = findViewById(R.id.battery_setting_bt_cancel);

        normalModeLayout = findViewById(R.id.rlNormalMode);
        vibrateModeLayout = findViewById(R.id.rlVibrateMode);
        silentModeLayout = findViewById(R.id.rlSilentMode);

        normalSwitch = findViewById(R.id.ivNormalMode);
        vibrateSwitch = findViewById(R.id.ivVibrateMode);
        silentSwitch = findViewById(R.id.ivSilentMode);

        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        normalModeLayout.setOnClickListener(clickListener);
        vibrateModeLayout.setOnClickListener(clickListener);
        silentModeLayout.setOnClickListener(clickListener);

        // Fields are read first, then the switches are set from them, and only then is
        // checkedListener attached. So the initial setChecked calls do not pass through the
        // listener, and the fields already match the switches.
        normalEnabled = AnnouncerPrefs.isNormalModeEnabled(activity);
        vibrateEnabled = AnnouncerPrefs.isVibrateModeEnabled(activity);
        silentEnabled = AnnouncerPrefs.isSilentModeEnabled(activity);

        normalSwitch.setChecked(normalEnabled);
        vibrateSwitch.setChecked(vibrateEnabled);
        silentSwitch.setChecked(silentEnabled);

        normalSwitch.setOnCheckedChangeListener(checkedListener);
        vibrateSwitch.setOnCheckedChangeListener(checkedListener);
        silentSwitch.setOnCheckedChangeListener(checkedListener);

    }

    /**
     * All three flags are written together or none at all. For example, normal=false,
     * vibrate=true, silent=false stores all three values. All false writes nothing and shows the
     * message, keeping the previously stored values.
     */
    private void saveSettings() {

        if (normalEnabled || vibrateEnabled || silentEnabled) {
            AnnouncerPrefs.setNormalModeEnabled(activity, normalEnabled);
            AnnouncerPrefs.setVibrateModeEnabled(activity, vibrateEnabled);
            AnnouncerPrefs.setSilentModeEnabled(activity, silentEnabled);
        } else {
            AppUtils.showMessage(activity, "Please select at least one option.");
        }
    }

}
