/*
 * Turns a JSON push payload into a notification aimed at MainActivity. handle passes the text to
 * parseAndNotify, which reads alert, title, type and url, picks the intent by type and hands it to
 * NotificationHelper. A type "1" message is also saved in AnnouncerPrefs as pending.
 */
package com.qualanix.caller.name.announcer.firebase;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.activities.MainActivity;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push message processing.
 */
public class PushMessageHandler {

  private Context context;

  public PushMessageHandler(Context context) {
    this.context = context;
  }

  private void parseAndNotify(String jsonText) {
    try {
      JSONObject json = new JSONObject(jsonText);
      // Without an "alert" field, the whole raw JSON text becomes the message; an explicit null
      // alert counts as absent.
      String message = jsonText;
      if (!json.isNull("alert")) {
        message = json.getString("alert");
      }
      String title = (!json.isNull("title")) ? json.getString("title") : context.getResources().getString(
          R.string.app_name);
      String type = (!json.isNull("type")) ? json.getString("type") : "";
      String url = (!json.isNull("url")) ? json.getString("url") : "";
      String status = (!json.isNull("status")) ? json.getString("status") : "";
      Intent intent = null;
      // For {"alert":"Hi","type":"1"}, the title falls back to the app name, the message is "Hi",
      // and the pending flag and text are saved. A missing type also opens MainActivity; any other
      // non-empty type leaves intent null.
      if (!TextUtils.isEmpty(type)) {
        if (type.equalsIgnoreCase("1")) {
          intent = new Intent(context, MainActivity.class);
          if (!TextUtils.isEmpty(message)) {
            AnnouncerPrefs.setPushMessagePending(context, true);
            AnnouncerPrefs.setPushMessage(context, message);
          }
        } else if (type.equalsIgnoreCase("2")) {
          if (!TextUtils.isEmpty(url)) {
            intent = new Intent(context, MainActivity.class);
            // Leading and trailing whitespace is trimmed from the url before it travels as an
            // extra.
            intent.putExtra("url", url.trim());
          } else {
            intent = new Intent(context, MainActivity.class);
          }
        }
      } else {
          intent = new Intent(context, MainActivity.class);
      }
      // An empty alert string posts nothing.
      if (!TextUtils.isEmpty(message)) {
        NotificationHelper.showNotification(context, title, message, intent);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The broad catch also keeps runtime exceptions that are not JSON errors from reaching the
   * receiver.
   */
  public void handle(Context context, String instructions) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    try {
      parseAndNotify(instructions);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
