/*
 * Lets the user choose which of three modes (normal, vibrate, silent) are enabled, mirroring three
 * AppPreferences flags onto three switches. The constructor reads the flags, sets the switches,
 * and only then attaches checkListener, which from then on keeps the normalMode, vibrateMode and
 * silentMode fields in step with the switches. Tapping a row flips its switch, so the change
 * reaches the fields through that same listener. OK writes the fields back through saveModes,
 * which refuses to store a state with every mode off. Cancel closes without writing anything.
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
import com.qualanix.caller.name.announcer.prefs.AppPreferences;
import com.qualanix.caller.name.announcer.util.AppUtils;

public class FlashModeDialog2 extends Dialog {

	private Activity activity;
	private TextView okButton;
	private TextView cancelButton;
	
	private RelativeLayout normalModeRow;
	private RelativeLayout vibrateModeRow;
	private RelativeLayout silentModeRow;
	
	private SwitchCompat normalModeSwitch;
	private SwitchCompat vibrateModeSwitch;
	private SwitchCompat silentModeSwitch;
	
	/**
	 * Working copies of the three stored flags: only checkListener changes them, and only
	 * saveModes writes them to preferences.
	 */
	private boolean normalMode;
	private boolean vibrateMode;
	private boolean silentMode;
	
	private AppPreferences alertSettings;
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// OK falls through to dismiss once saveModes stored the modes. With all three off it
			// only showed its message, and the dialog stays open to correct them.
			case R.id.battery_setting_bt_ok:
				saveModes();					
				if (!normalMode && !silentMode && !vibrateMode) break;
			case R.id.battery_setting_bt_cancel:
				dismiss();
				break;
			// Row taps flip the switch rather than the field. setChecked fires checkListener, so a
			// row tap and a direct switch tap update the fields by the same path.
			case R.id.rlNormalMode:
				if (normalModeSwitch.isChecked()) normalModeSwitch.setChecked(false);
				else normalModeSwitch.setChecked(true);
				break;
			case R.id.rlVibrateMode:
				if (vibrateModeSwitch.isChecked()) vibrateModeSwitch.setChecked(false);
				else vibrateModeSwitch.setChecked(true);
				break;
			case R.id.rlSilentMode:
				if (silentModeSwitch.isChecked()) silentModeSwitch.setChecked(false);
				else silentModeSwitch.setChecked(true);
				break;
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Matches the switch ids, not the row ids. Rows reach this listener only through the
			// setChecked calls in buttonListener.
			switch (buttonView.getId()) {
			case R.id.ivSilentMode:
				silentMode = isChecked;
				break;
			case R.id.ivVibrateMode:
				vibrateMode = isChecked;
				break;
			case R.id.ivNormalMode:
				normalMode = isChecked;
				break;
			default: break;
			}
		}
	};

	public FlashModeDialog2(Activity context, int theme) {
		super(context, theme);
		activity = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setCanceledOnTouchOutside(true) on the next line turns cancelling back on, so a tap
		// outside still closes the dialog without saving, just as Cancel does.
		setCancelable(false);
		setCanceledOnTouchOutside(true);

		setContentView(R.layout.flash_mode_setting);

		okButton = findViewById(R.id.battery_setting_bt_ok);		
		cancelButton = findViewById(R.id.battery_setting_bt_cancel);
		
		normalModeRow = findViewById(R.id.rlNormalMode);
		vibrateModeRow = findViewById(R.id.rlVibrateMode);
		silentModeRow = findViewById(R.id.rlSilentMode);
		
		normalModeSwitch = findViewById(R.id.ivNormalMode);
		vibrateModeSwitch = findViewById(R.id.ivVibrateMode);
		silentModeSwitch = findViewById(R.id.ivSilentMode);
		
		okButton.setOnClickListener(buttonListener);
		cancelButton.setOnClickListener(buttonListener);
		
		normalModeRow.setOnClickListener(buttonListener);
		vibrateModeRow.setOnClickListener(buttonListener);
		silentModeRow.setOnClickListener(buttonListener);
		
		alertSettings = AppPreferences.getInstance(activity);
		
		normalMode = alertSettings.isNormalEnabled();
		vibrateMode = alertSettings.isVibrate();
		silentMode = alertSettings.isSilentEnabled();
		
		// The switches are set before checkListener is attached, so these calls fire no callback.
		// The fields already hold the same values anyway.
		normalModeSwitch.setChecked(normalMode);
		vibrateModeSwitch.setChecked(vibrateMode);
		silentModeSwitch.setChecked(silentMode);
		
		normalModeSwitch.setOnCheckedChangeListener(checkListener);
		vibrateModeSwitch.setOnCheckedChangeListener(checkListener);
		silentModeSwitch.setOnCheckedChangeListener(checkListener);
	}
	
	private void saveModes() {
		// Example: with normal, vibrate and silent all off, only the message is shown and the
		// earlier stored flags stay untouched. If any one of them is on, all three are stored as
		// shown.
		if (!normalMode && !silentMode && !vibrateMode) {
			AppUtils.showMessage(activity, "Please select at least one option.");
		} else {	
			alertSettings.setNormalEnabled(normalMode);
			alertSettings.setVibrate(vibrateMode);
			alertSettings.setSilentEnabled(silentMode);
		}			
	}
}
