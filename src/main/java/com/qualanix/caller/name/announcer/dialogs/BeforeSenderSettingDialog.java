/*
 * Edits the before-sender text kept by AnnouncerPrefs. The constructor inflates the layout, wires
 * both buttons and prefills the EditText from preferences. OK persists the text and closes the
 * dialog; Cancel closes it without saving.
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

public class BeforeSenderSettingDialog extends Dialog {

  private EditText editText;
  private Activity activity;
  private TextView titleView;
  private TextView okButton;
  private TextView cancelButton;

  /**
   * Routes both buttons through one switch on view id; unknown ids fall through to the empty
   * default.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.battery_setting_bt_ok:
          save();
          break;
        case R.id.battery_setting_bt_cancel:
          dismiss();
          cancel();
          break;
        default:
          break;
      }
    }
  };

  public BeforeSenderSettingDialog(Activity activity, int theme) {
    super(activity, theme);
    this.activity = activity;

    // Requested before setContentView, since window features cannot be changed after content is
    // set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(false);
    // True here re-enables cancelable, so back and outside touches still cancel the dialog.
    setCanceledOnTouchOutside(true);
    setContentView(R.layout.text_befor_call_setting);

    titleView = findViewById(R.id.title);
    okButton = findViewById(R.id.battery_setting_bt_ok);
    cancelButton = findViewById(R.id.battery_setting_bt_cancel);

    okButton.setOnClickListener(clickListener);
    cancelButton.setOnClickListener(clickListener);
    editText = findViewById(R.id.edittext);
    // Runs after every findViewById so that titleView and editText are set before they are filled.
    populate();
    setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
      }
    });
    this.setOnDismissListener(new OnDismissListener() {
      public void onDismiss(DialogInterface dialog) {

      }
    });

  }

  private void populate() {
    titleView.setText(activity.getString(R.string.text_befor_sender));
    editText.setText(AnnouncerPrefs.getBeforeSenderText(activity));
  }

  /**
   * Writes whatever the field holds, untrimmed and possibly empty, before closing.
   */
  private void save() {
    String text = editText.getText().toString();
    AnnouncerPrefs.setBeforeSenderText(activity, text);
    dismiss();
    cancel();
  }
}
