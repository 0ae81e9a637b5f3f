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

  /**
   * Reads "alert", "title", "type", "url" and "status"; a missing key or JSON null counts as
   * absent. Malformed JSON is printed and dropped.
   */
  private void parseAndNotify(String message) {
    try {
      JSONObject jObject = new JSONObject(message);
      // Without "alert", the whole raw JSON text becomes the notification body.
      String mMessage = message;
      if (!jObject.isNull("alert")) {
        mMessage = jObject.getString("alert");
      }
      String mTitle = (!jObject.isNull("title")) ? jObject.getString("title") : context.getResources().getString(
          R.string.app_name);
      String mType = (!jObject.isNull("type")) ? jObject.getString("type") : "";
      String mUrl = (!jObject.isNull("url")) ? jObject.getString("url") : "";
      String mStatus = (!jObject.isNull("status")) ? jObject.getString("status") : "";
      long notification_id = Math.abs(System.currentTimeMillis());
      Intent intent = null;
      // Type "1" stores the text as a pending push message. Type "2" passes a trimmed "url" extra
      // when one is given. Any other non-empty type leaves intent null.
      if (!TextUtils.isEmpty(mType)) {
        if (mType.equalsIgnoreCase("1")) {
          intent = new Intent(context, MainActivity.class);
          if (!TextUtils.isEmpty(mMessage)) {
            AnnouncerPrefs.setPushMessagePending(context, true);
            AnnouncerPrefs.setPushMessage(context, mMessage);
          }
        } else if (mType.equalsIgnoreCase("2")) {
          if (!TextUtils.isEmpty(mUrl)) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("url", mUrl.trim());
          } else {
            intent = new Intent(context, MainActivity.class);
          }
        }
      } else {
          intent = new Intent(context, MainActivity.class);
      }
      // Nothing is posted when the body is empty.
      if (!TextUtils.isEmpty(mMessage)) {
        NotificationHelper.showNotification(context, mTitle, mMessage, intent);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The context argument is used only for the NotificationManager lookup; parsing uses the
   * constructor's context. Exceptions are printed and swallowed.
   */
  public void handle(Context context, String instructions) {
    NotificationManager mNotificationManager;
    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    try {
      parseAndNotify(instructions);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
