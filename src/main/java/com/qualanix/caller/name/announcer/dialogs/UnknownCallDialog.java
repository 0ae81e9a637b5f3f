/*
 * Edits the name stored through AnnouncerPrefs for unknown callers. The constructor fills the text
 * field with the stored name. OK saves and closes only when the field is not empty; otherwise it
 * shows a message and stays open. Cancel closes without saving.
 */
package com.qualanix.caller.name.announcer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;
import com.qualanix.caller.name.announcer.util.AppUtils;

public class UnknownCallDialog extends Dialog {

    private Activity activity;
    private TextView okButton;
    private TextView cancelButton;
    private EditText nameInput;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // The dialog closes only inside saveName, and only after a successful save.
                case R.id.battery_setting_bt_ok:
                    saveName();
                    break;

                // Closes without saving. Both registered listeners are empty, so no further work
                // runs.
                case R.id.battery_setting_bt_cancel:
                    dismiss();
                    cancel();
                    break;
            }
        }
    };

    public UnknownCallDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.announce_unknwon_call_setting);

        okButton = findViewById(R.id.battery_setting_bt_ok);
        cancelButton = findViewById(R.id.battery_setting_bt_cancel);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        nameInput = findViewById(R.id.edittext);
        // Prefills the field with the stored name, so pressing OK without editing writes that same
        // name back.
        loadName();

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    private void loadName() {

        String name = AnnouncerPrefs.getUnknownCallerName(activity);
        nameInput.setText(name);
    }

    /**
     * Only empty text is rejected: "" shows the message, stores nothing and keeps the dialog open.
     * Whitespace such as "  " is not empty to TextUtils.isEmpty, so it is stored exactly as typed.
     */
    private void saveName() {

        String enteredName = nameInput.getText().toString();

        if (!TextUtils.isEmpty(enteredName)) {

            AnnouncerPrefs.setUnknownCallerName(activity, enteredName);
            dismiss();
            cancel();
        } else {
            AppUtils.showMessage(activity, "Please enter valid custom name!!!");
        }
    }

}
