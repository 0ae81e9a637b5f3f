/*
 * Keeps app settings in the "data1" SharedPreferences file through a single shared instance. Each
 * setter writes one key and commits at once; each getter reads its key with a fixed default when
 * nothing is stored. getAppList decodes a Gson JSON list of NameNumberKey stored under
 * "apps_list".
 */
package com.qualanix.caller.name.announcer.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualanix.caller.name.announcer.model.NameNumberKey;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppPreferences {

    /**
     * Holds the first instance created; the Context given on that first call is the one used from
     * then on.
     */
    private static AppPreferences instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private AppPreferences(Context context) {
        // MODE_MULTI_PROCESS asks the platform to reload the file when it is opened from another
        // process.
        this.prefs = context.getSharedPreferences("data1", Context.MODE_MULTI_PROCESS);
        // One editor is created once and reused by every setter; each commit writes synchronously,
        // and its boolean result is ignored.
        editor = prefs.edit();
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }
  public ArrayList<NameNumberKey> getAppList(){
    ArrayList<NameNumberKey> appList = new ArrayList<NameNumberKey>();
    // The TypeToken subclass keeps the generic element type, so Gson builds NameNumberKey objects
    // rather than maps.
    Type type = new TypeToken<ArrayList<NameNumberKey>>() {
    }.getType();
    String appListJson = prefs.getString("apps_list", null
    );
    // When the key was never written, the empty list created above is returned instead of null.
    if (appListJson != null) {
      appList = new Gson().fromJson(appListJson, type);
    }
    return appList;
  }
    public void setBattery(int battery) {
        editor.putInt("battery", battery);
        editor.commit();
    }

    public void setCallEnabled(boolean callEnabled) {
        editor.putBoolean("call", callEnabled);
        editor.commit();
    }

    public int getBattery() {
        // Returns 50 until setBattery stores a value.
        return prefs.getInt("battery", 50);
    }

    public void setCallOff(int callOff) {
        editor.putInt("call_off", callOff);
        editor.commit();
    }

    public void setDndEnabled(boolean dndEnabled) {
        editor.putBoolean("dnd", dndEnabled);
        editor.commit();
    }

    public int getCallOff() {
        // call_off and call_on both default to 200 when unset.
        return prefs.getInt("call_off", 200);
    }

    public void setCallOn(int callOn) {
        editor.putInt("call_on", callOn);
        editor.commit();
    }

    public void setFlashAlert(boolean flashAlert) {
        editor.putBoolean("flash_alert", flashAlert);
        editor.commit();
    }

    public int getCallOn() {
        return prefs.getInt("call_on", 200);
    }

    public void setDndStart(int dndStart) {
        editor.putInt("dnd_start", dndStart);
        editor.commit();
    }

    public void setNormalEnabled(boolean normalEnabled) {
        // "nomal" is the key both here and in isNormalEnabled; changing one spelling without the
        // other loses the stored setting.
        editor.putBoolean("nomal", normalEnabled);
        editor.commit();
    }

    public int getDndStart() {
        // dnd_start and dnd_stop both default to 0.
        return prefs.getInt("dnd_start", 0);
    }

    public void setDndStop(int dndStop) {
        editor.putInt("dnd_stop", dndStop);
        editor.commit();
    }

    public void setNotiEnabled(boolean notiEnabled) {
        editor.putBoolean("noti", notiEnabled);
        editor.commit();
    }

    public int getDndStop() {
        return prefs.getInt("dnd_stop", 0);
    }

    public void setNotiTimes(int notiTimes) {
        editor.putInt("noti_times", notiTimes);
        editor.commit();
    }

    public void setSmsEnabled(boolean smsEnabled) {
        editor.putBoolean("sms", smsEnabled);
        editor.commit();
    }

    public int getNotiTimes() {
        return prefs.getInt("noti_times", 3);
    }

    public void setTimes(int times) {
        editor.putInt("times", times);
        editor.commit();
    }

    public void setSilentEnabled(boolean silentEnabled) {
        editor.putBoolean("silent", silentEnabled);
        editor.commit();
    }

    public int getSmsOff() {
        // sms_off and sms_on default to 500 and are only read in this class, never written.
        return prefs.getInt("sms_off", 500);
    }

    public void setVibrate(boolean vibrate) {
        editor.putBoolean("vibrate", vibrate);
        editor.commit();
    }

    public int getSmsOn() {
        return prefs.getInt("sms_on", 500);
    }

    public int getTimes() {
        // times and noti_times both default to 3.
        return prefs.getInt("times", 3);
    }

    public boolean isCallEnabled() {
        // Call, flash alert, normal, SMS, silent and vibrate default to enabled; dnd and noti
        // default to disabled.
        return prefs.getBoolean("call", true);
    }

    public boolean isDndEnabled() {
        return prefs.getBoolean("dnd", false);
    }

    public boolean isFlashAlert() {
        return prefs.getBoolean("flash_alert", true);
    }

    public boolean isNormalEnabled() {
        return prefs.getBoolean("nomal", true);
    }

    public boolean isNotiEnabled() {
        return prefs.getBoolean("noti", false);
    }

    public boolean isSmsEnabled() {
        return prefs.getBoolean("sms", true);
    }

    public boolean isSilentEnabled() {
        return prefs.getBoolean("silent", true);
    }

    public boolean isVibrate() {
        return prefs.getBoolean("vibrate", true);
    }
}
