package com.qualanix.caller.name.announcer.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import debug.util.log.DebugLog;

/**
 * Both overrides only write to DebugLog under the "TEST" tag; this class builds no notification. A
 * data-only message has no notification part, so only its sender is logged.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    DebugLog.log("TEST", "From: " + remoteMessage.getFrom());
    if (remoteMessage.getNotification() != null) {
      DebugLog.log("TEST", "Notification Message Body: " + remoteMessage.getNotification().getBody());
    }
  }

  @Override
  public void onNewToken(String token) {
    DebugLog.log("TEST", "Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
  }
}
