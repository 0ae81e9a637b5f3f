/*
 * Edits one text value stored through AnnouncerPrefs as the text after the caller. The constructor
 * sets the title and fills the input with the stored value. OK writes the input back and closes
 * the dialog. Cancel closes it without writing.
 */
package com.qualanix.caller.name.announcer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;

public class TextAfterCallDialog extends Dialog {

	private Activity activity;
	private TextView titleView;
	private TextView okButton;
	private TextView cancelButton;	
	private EditText textInput;
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.battery_setting_bt_ok:
				saveText();					
				break;
			case R.id.battery_setting_bt_cancel:
				dismiss();
				cancel();
				break;
			}
		}
	};	
	
	

	public TextAfterCallDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);

		setContentView(R.layout.text_after_call_setting);

		titleView = findViewById(R.id.title);
		okButton = findViewById(R.id.battery_setting_bt_ok);		
		cancelButton = findViewById(R.id.battery_setting_bt_cancel);
		
		okButton.setOnClickListener(buttonListener);
		cancelButton.setOnClickListener(buttonListener);		
		
		textInput = findViewById(R.id.edittext);
		
		loadText();
		
		// Both listeners are empty, so closing the dialog by any path runs no cleanup and leaves
		// the stored text as it was.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {}
		});
		
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {}
		});
	}
	
	private void loadText() {
		// The title comes from a string resource, so it follows the device language rather than
		// any stored setting.
		titleView.setText(activity.getString(R.string.text_after_caller));
		
		String text = AnnouncerPrefs.getTextAfterCaller(activity);
		
		textInput.setText(text);
	}
	
	private void saveText() {
		// Saves the text exactly as typed, with no trimming. An empty input stores an empty
		// string, replacing the previous value.
		String text = textInput.getText().toString();
				
		AnnouncerPrefs.setTextAfterCaller(activity, text);	
		
		dismiss();
		cancel();
	}
}
