/*
 * Lets the user pick one of four blink patterns and two repeat counts, and shows a pattern on the
 * flashlight when its radio is tapped. The four booleans form a one-hot selection: the click
 * listener or loadPattern sets one of them, and refreshRadios mirrors it onto the radios. For
 * taps, refreshRadios also starts a FlashlightBlinker on a new thread with that pattern's on and
 * off milliseconds. OK maps the selection to pattern number 1 to 4 with matching durations in
 * AppPreferences and saves both seek bar positions. The cancel and dismiss listeners stop the
 * blinker started last.
 */
package com.qualanix.caller.name.announcer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.activities.FlashlightAlertActivity;
import com.qualanix.caller.name.announcer.flashlight.FlashlightBlinker;
import com.qualanix.caller.name.announcer.prefs.AppPreferences;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;

public class FlashPatternDialog extends Dialog {

	private Activity activity;
	private TextView okButton;
	private TextView cancelButton;
	
	private RadioButton ringRadio;
	private RadioButton alertRadio;
	private RadioButton popRadio;
	private RadioButton rapidRadio;
	
	/**
	 * One-hot selection. All four are false only when the stored pattern is outside 1..4. In that
	 * case no radio gets checked, and savePattern stores pattern 1 without writing any durations.
	 */
	private boolean ringMode;
	private boolean alertMode;
	private boolean popMode;
	private boolean rapidMode;
	
	/**
	 * Most recently started blinker. It stays null until a radio is tapped, and the close
	 * listeners check for that null.
	 */
	private FlashlightBlinker player;
	
	private AppPreferences settings;
	
	private SeekBar smsTimesSeekBar;
	private TextView smsTimesCount;
	
	private SeekBar notiTimesSeekBar;
	private TextView notiTimesCount;
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// OK falls through into Cancel's dismiss after saving, so both buttons close the
			// dialog.
			case R.id.battery_setting_bt_ok:
				savePattern();					
			case R.id.battery_setting_bt_cancel:
				dismiss();
				break;
			case R.id.rytheme_radioButton:
				ringMode = true; alertMode = false; popMode = false; rapidMode = false;
				refreshRadios(true);
				break;
			case R.id.alert_radioButton:
				ringMode = false; alertMode = true; popMode = false; rapidMode = false;
				refreshRadios(true);
				break;
			case R.id.pop_radioButton:
				ringMode = false; alertMode = false; popMode = true; rapidMode = false;
				refreshRadios(true);
				break;
			case R.id.rapid_radioButton:
				ringMode = false; alertMode = false; popMode = false; rapidMode = true;
				refreshRadios(true);
				break;
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener timesListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.sms_setting_times_seekbar:
				// Position p is labelled as p+1 times, so position 0 reads "1 time(s)". The value
				// saved is still the raw position.
				smsTimesCount.setText((progress+1)+" time(s)");
				break;
			case R.id.noti_setting_times_seekbar:
				notiTimesCount.setText((progress+1)+" time(s)");				
				break;
			default: break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};
	
	public FlashPatternDialog(FlashlightAlertActivity context, int theme) {
		super(context, theme);
		activity = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);

		setContentView(R.layout.flash_pattern_setting);

		okButton = findViewById(R.id.battery_setting_bt_ok);		
		cancelButton = findViewById(R.id.battery_setting_bt_cancel);
		
		okButton.setOnClickListener(buttonListener);
		cancelButton.setOnClickListener(buttonListener);
		
		ringRadio = findViewById(R.id.rytheme_radioButton);
		alertRadio = findViewById(R.id.alert_radioButton);
		popRadio = findViewById(R.id.pop_radioButton);
		rapidRadio = findViewById(R.id.rapid_radioButton);
		
		smsTimesSeekBar = findViewById(R.id.sms_setting_times_seekbar);
		smsTimesSeekBar.setOnSeekBarChangeListener(timesListener);
		smsTimesCount = findViewById(R.id.sms_setting_times_count);
		// setProgress runs before setMax(10), while the default maximum still applies. A stored
		// value above 10 is clamped to 10 once the maximum is lowered.
		smsTimesSeekBar.setProgress(context.getSettingsManager().getTimes());
		smsTimesSeekBar.setMax(10);
		
		notiTimesSeekBar = findViewById(R.id.noti_setting_times_seekbar);
		notiTimesSeekBar.setOnSeekBarChangeListener(timesListener);
		notiTimesCount = findViewById(R.id.noti_setting_times_count);
		notiTimesSeekBar.setProgress(context.getSettingsManager().getNotiTimes());
		notiTimesSeekBar.setMax(10);
		
		// loadPattern passes false to refreshRadios, so opening the dialog checks the stored radio
		// without starting a blink.
		loadPattern();
		
		ringRadio.setOnClickListener(buttonListener);
		alertRadio.setOnClickListener(buttonListener);
		popRadio.setOnClickListener(buttonListener);
		rapidRadio.setOnClickListener(buttonListener);	
		
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (player != null) player.stop();
			}
		});
		
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (player != null) player.stop();
			}
		});
	}
	
	private void loadPattern() {
		int pattern = AnnouncerPrefs.getFlashPattern(activity);
		switch (pattern) {
		case 1:	
			ringMode = true; alertMode = false; popMode = false; rapidMode = false;	
			break;
		case 2:
			ringMode = false; alertMode = true; popMode = false; rapidMode = false;	
			break;
		case 3:
			ringMode = false; alertMode = false; popMode = true; rapidMode = false;
			break;
		case 4:
			ringMode = false; alertMode = false; popMode = false; rapidMode = true;
			break;
		}
		
		refreshRadios(false);
	}
	
	/**
	 * Passes the on and off milliseconds to FlashlightBlinker.configure along with the fixed
	 * arguments 2 and true. It runs the result on a fresh thread so the UI thread is not held. Any
	 * exception is only printed.
	 */
	private void startPlayer(int onDuration, int offDuration) {
		try {
			player = FlashlightBlinker.configure(onDuration, offDuration, 2, true);
			
			new Thread(player).start();				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void refreshRadios(boolean playPreview) {
		// Example: with alertMode set, only the alert radio is checked. For a tap, a blink of 150
		// ms on and 550 ms off also starts.
		if (ringMode) {
			ringRadio.setChecked(true);
			alertRadio.setChecked(false);
			popRadio.setChecked(false);
			rapidRadio.setChecked(false);	
			
			if (!playPreview) return;
			startPlayer(200, 200);
		} else if (alertMode) {
			ringRadio.setChecked(false);
			alertRadio.setChecked(true);
			popRadio.setChecked(false);
			rapidRadio.setChecked(false);						
			
			if (!playPreview) return;
			startPlayer(150, 550);
		} else if (popMode) {
			ringRadio.setChecked(false);
			alertRadio.setChecked(false);
			popRadio.setChecked(true);
			rapidRadio.setChecked(false);
			
			if (!playPreview) return;
			startPlayer(400, 150);
		} else if (rapidMode) {
			ringRadio.setChecked(false);
			alertRadio.setChecked(false);
			popRadio.setChecked(false);
			rapidRadio.setChecked(true);
			
			if (!playPreview) return;
			startPlayer(100, 100);
		}
	}
	
	/**
	 * The durations written here repeat those in refreshRadios. Pattern 2, for example, stores on
	 * 150 and off 550, the same values the user saw on tapping it.
	 */
	private void savePattern() {	
		settings = AppPreferences.getInstance(activity);
		
		int pattern = 1;
		if (ringMode) {
			pattern = 1;
			settings.setCallOn(200);
			settings.setCallOff(200);
		} else if (alertMode) {
			pattern = 2;
			settings.setCallOn(150);
			settings.setCallOff(550);
		} else if (popMode) {
			pattern = 3;
			settings.setCallOn(400);
			settings.setCallOff(150);
		} else if (rapidMode) {
			pattern = 4;
			settings.setCallOn(100);
			settings.setCallOff(100);
		}
		
		AnnouncerPrefs.setFlashPattern(activity, pattern);
		
		
		Log.d("TEST", "SMS Time==>"+smsTimesSeekBar.getProgress());
		// Stores the raw bar positions 0..10, not the p+1 counts shown on the labels.
		settings.setTimes(smsTimesSeekBar.getProgress());
		Log.d("TEST", "Noti Time==>"+notiTimesSeekBar.getProgress());
		settings.setNotiTimes(notiTimesSeekBar.getProgress());
	}
}
