/*
 * Edits a battery percentage in steps of five with a seek bar, stored through the hosting
 * FlashlightAlertActivity's settings manager. The constructor turns the stored percent into a bar
 * position by dividing by five, and the change listener labels each position as five times its
 * value. OK stores that product and updates the percent the activity displays. Cancel just closes.
 */
package com.qualanix.caller.name.announcer.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.activities.FlashlightAlertActivity;

public class FlashOnLengthDialog extends Dialog {
	private FlashlightAlertActivity activity;
	private TextView okButton;
	private TextView cancelButton;
	private SeekBar batterySeekBar;
	private TextView batteryLevelText;
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.battery_setting_bt_ok:
				// Bar position p is stored as p*5 percent. For example, position 7 is stored as 35
				// and shown on the activity as "35 %".
				activity.getSettingsManager().setBattery(batterySeekBar.getProgress()*5);
				activity.setBatteryPercent(batterySeekBar.getProgress()*5+" %");
				dismiss();
			case R.id.battery_setting_bt_cancel:
				dismiss();
				break;
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.battery_setting_onlength_seekbar:
				batteryLevelText.setText(progress*5+" %");
				break;
			default: break;
			}
		}

	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};
	
	public FlashOnLengthDialog(FlashlightAlertActivity context, int theme) {
		super(context, theme);
		activity = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);

		setContentView(R.layout.dialog_battery_setting);

		batteryLevelText = findViewById(R.id.battery_setting_onlength_count);
		okButton = findViewById(R.id.battery_setting_bt_ok);
		cancelButton = findViewById(R.id.battery_setting_bt_cancel);
		
		batterySeekBar = findViewById(R.id.battery_setting_onlength_seekbar);
		
		batterySeekBar.setOnSeekBarChangeListener(seekListener);
		
		okButton.setOnClickListener(buttonListener);
		cancelButton.setOnClickListener(buttonListener);
		
		// Integer division drops any remainder. A stored 37 puts the bar at 7, and the listener
		// labels that as 35 %. The next line then overwrites the label with the raw 37 %, and
		// saving unchanged would store 35.
		batterySeekBar.setProgress(context.getSettingsManager().getBattery()/5);
		batteryLevelText.setText(context.getSettingsManager().getBattery()+" %");
	}
}
