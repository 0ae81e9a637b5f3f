/*
 * Receives push broadcasts and reads the "t" extra as the message payload. For the RECEIVE action
 * it stops the broadcast and passes the payload to PushMessageHandler.
 */
package com.qualanix.caller.name.announcer.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import debug.util.log.DebugLog;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    DebugLog.log("TEST", "FirebaseDataReceiver -->");
    if (context == null || intent == null) {
      return;
    }
    Bundle extras = intent.getExtras();
    String instructions = extras.getString("t");
    DebugLog.log("TEST", "key -->" + instructions);
    // An empty or absent payload ends processing here, so no notification is attempted.
    if (TextUtils.isEmpty(instructions)) {
      return;
    }
    // Take action corresponding to intent's action
    String action = intent.getAction();
    // on push arrived
    switch (action) {
      case "com.google.android.c2dm.intent.RECEIVE":
        // This only affects an ordered broadcast, where it keeps lower-priority receivers from
        // getting it.
        this.abortBroadcast();
        new PushMessageHandler(context).handle(context, instructions);
        break;
    }
  }
}
