/*
 * Posts one notification that opens the given intent when tapped. Every failure is caught and
 * printed, so callers get no error back.
 */
package com.qualanix.caller.name.announcer.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.qualanix.caller.name.announcer.R;

public class NotificationHelper {

  public static void showNotification(Context context, String title, String message, Intent intent) {
    try {
      NotificationManager notificationManager = (NotificationManager) context
          .getSystemService(Context.NOTIFICATION_SERVICE);
      // Math.abs runs on the long before the cast, so only the low 32 bits remain; for example,
      // 4294967297 becomes 1. A new id each millisecond keeps notifications separate instead of
      // replacing the previous one.
      int notificationId = (int) Math.abs(System.currentTimeMillis());
      Notification notification = new Notification(R.drawable.ic_add_alert_white_48dp, message,
          System.currentTimeMillis());
      // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP with SINGLE_TOP reuses
      // an instance already on top instead of stacking another.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
          | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // With request code 0 and FLAG_UPDATE_CURRENT, a matching earlier pending intent takes on
      // this intent's extras.
      PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0,
          intent, PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
          context);
      notificationBuilder.setContentTitle(title);
      notificationBuilder.setContentText(message);
      notificationBuilder.setSmallIcon(R.drawable.ic_add_alert_white_48dp);
      notificationBuilder.setWhen(System.currentTimeMillis());
      notificationBuilder.setContentIntent(pendingNotificationIntent);
      notification = notificationBuilder.build();
      // Hide the notification after its selected
      notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
      // Set directly on the built notification, these fields replace whatever the builder put
      // there.
      notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      notification.defaults = Notification.DEFAULT_VIBRATE;
      notificationManager.notify(notificationId, notification);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
