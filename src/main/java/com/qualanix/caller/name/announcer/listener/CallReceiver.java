/*
 * Turns phone-state broadcasts into caller announcements. On ringing it resolves the number to a
 * contact name and stores it in the static callerName that CallServices speaks. It then starts
 * that service if the current ringer mode's preference allows. Idle and off-hook stop the service
 * and record in the SpeakCallerName preferences whether a call is active, so a ring during an
 * answered call is announced only when announceWhenCallReceived is set. Any other state clears the
 * name and stops the service.
 */
package com.qualanix.caller.name.announcer.listener;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.qualanix.caller.name.announcer.service.CallServices;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;

import debug.util.log.DebugLog;

import java.util.List;

public class CallReceiver extends BroadcastReceiver {

    /**
     * Shared with CallServices, which reads it each time it speaks; it is set on every ringing
     * broadcast and cleared on an unrecognised state.
     */
    public static String callerName;
    private AudioManager audioManager;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private List<ActivityManager.RunningServiceInfo> runningServices;


    /**
     * Looks the number up through the PhoneLookup filter URI and takes display_name from the first
     * matching row. With no row, no cursor or an empty name it returns the number itself, so the
     * placeholder "Unknown" comes back unchanged and CallServices can recognise it.
     */
    private String lookupContactName(String incomingNumber, Context context) {

        String name = "";
        String displayName = "display_name";
        String projection[] = new String[]{displayName, ContactsContract
                .PhoneLookup.NUMBER,
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER};
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(incomingNumber));
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cur = contentResolver.query(contactUri, projection, null, null, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                name = cur.getString(cur.getColumnIndex(displayName));
            }
            cur.close();
        }
        if (name.equals("")) {
            name = incomingNumber;
        }
        return name;

    }

    /**
     * commit writes synchronously, so the next broadcast's getCallStatus sees the new value.
     */
    private void saveCallStatus(boolean callStatus, Context context) {
        editor = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE).edit();
        editor.putBoolean("CALL_STATUS", callStatus);
        editor.commit();
    }

    private boolean getCallStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // Defaults to false, so before any off-hook state a ring counts as a fresh call.
        return prefs.getBoolean("CALL_STATUS", false);
    }

    public boolean isServiceRunning(Context context) {
        boolean isMyServiceRunning = false;
        // Matches each running service by class name; any exception is printed and the result
        // stays false, which lets startAnnouncer try a start.
        try {
            final String serviceClassName = CallServices.class.getName();
            ActivityManager mgr = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            runningServices = mgr.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
                if (serviceClassName.equals(serviceInfo.service.getClassName())) {
                    isMyServiceRunning = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMyServiceRunning;
    }

    public void startAnnouncer(Context context) {
        DebugLog.log("#### isTextToSpeechRunning start==>" + isServiceRunning(context));
        // Starting only when the service is not found running keeps a repeated ringing broadcast
        // from issuing a second start.
        if (!isServiceRunning(context)) {
            DebugLog.log("#### CallServices start==>");
            context.startService(new Intent(context, CallServices.class));
        }
    }

    public void stopAnnouncer(Context context) {

        if (isServiceRunning(context)) {
            context.stopService(new Intent(context, CallServices.class));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        DebugLog.log("*** CallReceiver ***");
        prefs = this.context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // The state extra drives the branches below; the number extra may be null.
        String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        String incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        DebugLog.log("#### stateStr==>" + stateStr);
        if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Without call-log access newer platforms ring without the number (and again with it),
            // so until it comes the caller is spoken as unknown.
            if (incomingNumber == null) {
                incomingNumber = "Unknown";
            }
            callerName = lookupContactName(incomingNumber, this.context);
            DebugLog.log("#### incomName==>" + callerName);

            // CALL_STATUS is true between an off-hook state and the next idle, so true here means
            // another call is ringing during an active one.
            boolean callStatus = getCallStatus(context);
            DebugLog.log("#### callStatus==>" + callStatus);
            if (!callStatus) {
                // Each of the three ringer modes has its own preference, and a mode outside them
                // starts nothing.
                int ringerMode = audioManager.getRingerMode();
                switch (ringerMode) {
                    case AudioManager.RINGER_MODE_SILENT:
                        if (AnnouncerPrefs.isSilentModeEnabled(this.context)) {
                            startAnnouncer(context);
                        }
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        if (AnnouncerPrefs.isVibrateModeEnabled(this.context)) {
                            startAnnouncer(context);
                        }
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        if (AnnouncerPrefs.isNormalModeEnabled(this.context)) {
                            startAnnouncer(context);
                        }
                        break;
                }
            } else if (getCallStatus(context) == true) {
                // During an active call the ringer mode is not consulted; only this preference
                // decides.
                if (prefs.getBoolean("announceWhenCallReceived", false) == true) {
                    startAnnouncer(context);
                }
            }

        } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // Idle ends any call, so the flag is cleared for the next ring.
            stopAnnouncer(this.context);
            saveCallStatus(false, context);
        } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // Answering stops the announcement and marks a call as active.
            stopAnnouncer(this.context);
            saveCallStatus(true, context);
        } else {
            callerName = "";
            stopAnnouncer(this.context);
        }
    }
}
