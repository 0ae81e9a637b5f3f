/*
 * Stores and reads the app's settings as typed values in one private preferences file, with a
 * static getter and setter for each setting so that callers never handle keys. Every public
 * accessor goes through prefs() and one of the six typed helpers, so each read or write opens the
 * same file by name, and each write is committed before the call returns. A getter returns its
 * fresh-install default whenever its key is absent. The alias methods only delegate to one
 * canonical getter, so every name for a setting shares its key and its default. The class holds no
 * state of its own and cannot be instantiated.
 */
package com.qualanix.caller.name.announcer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualanix.caller.name.announcer.R;

/**
 * The announcer's settings, stored in the "SpeakCallerName" preferences that the services and the
 * settings screens read too. Each value has one key; where the code knows a value by several names,
 * every name reads or writes that same key.
 */
public final class AnnouncerPrefs {
    /**
     * File name of the store; AppTest opens the same name directly, so renaming it here separates
     * the tests and every value already saved from this class.
     */
    private static final String PREFS = "SpeakCallerName";

    /**
     * These strings are what is written on disk: renaming one makes values saved under the old
     * name unreadable and brings back the default. Each key must also keep a single value type,
     * because SharedPreferences throws ClassCastException when a key written as one type is read
     * as another.
     */
    private static final String CALL_ANNOUNCER = "call_announcer_on";
    private static final String SMS_ANNOUNCER = "sms_announcer_on";
    private static final String NORMAL_MODE = "normal_mode";
    private static final String VIBRATE_MODE = "vibrate_mode";
    private static final String SILENT_MODE = "silent_mode";
    private static final String ANNOUNCE_UNKNOWN_CALL = "announce_unknown_call";
    private static final String UNKNOWN_CALLER_NAME = "unknown_caller_name";
    private static final String TEXT_BEFORE_CALLER = "text_before_caller";
    private static final String TEXT_AFTER_CALLER = "text_after_caller";
    private static final String ANNOUNCE_UNKNOWN_SMS = "announce_unknown_sms";
    private static final String UNKNOWN_SMS_NAME = "unknown_sms_name";
    private static final String TEXT_BEFORE_SENDER = "text_before_sender";
    private static final String TEXT_AFTER_SENDER = "text_after_sender";
    private static final String READ_SMS_CONTENT = "read_sms_content";
    private static final String READ_WHATSAPP_CONTENT = "read_whatsapp_content";
    private static final String CALL_VOLUME = "call_volume";
    private static final String SMS_VOLUME = "sms_volume";
    private static final String ADS_REMOVED = "ads_removed";
    private static final String PUSH_MESSAGE_PENDING = "push_message_pending";
    private static final String PUSH_MESSAGE = "push_message";
    private static final String ANNOUNCE_NAME_ONLY = "announce_name_only";
    private static final String SMS_ANNOUNCE_NAME_ONLY = "sms_announce_name_only";
    private static final String FLASH_PATTERN = "flash_pattern";
    private static final String COINS = "coins";
    // Also cleared by SelectLanguageActivity when a language is saved.
    private static final String FIRST_LAUNCH = "first_time";

    private AnnouncerPrefs() {
    }

    /**
     * Looks the file up by name on every call; within one process the platform hands back one
     * shared instance per name, so accessors, services and screens all see the same in-memory
     * values.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        // The default is returned only when the key is absent; a stored false comes back as false
        // even where the default is true.
        return prefs(context).getBoolean(key, defValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // commit() writes before it returns, so a service that reads a key right after a settings
        // screen writes it sees the new value. Each setter opens its own editor, so two settings
        // are saved in two separate commits.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    private static String getString(Context context, String key, String defValue) {
        // A stored empty string is returned as it is and does not fall back to the default: a
        // before-text saved as "" stays empty instead of becoming "Call from ".
        return prefs(context).getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        // Under the SharedPreferences editor contract a null value removes the key, so the next
        // getter returns the default again.
        prefs(context).edit().putString(key, value).commit();
    }

    private static int getInt(Context context, String key, int defValue) {
        // Volumes, the flash pattern and coins all pass through here, and no range is enforced: a
        // volume stored as 150 is read back as 150.
        return prefs(context).getInt(key, defValue);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    // Call announcer on/off.
    public static void setCallAnnouncerEnabled(Context context, boolean enabled) {
        putBoolean(context, CALL_ANNOUNCER, enabled);
    }

    public static boolean isCallAnnouncerEnabled(Context context) {
        // On by default, so a fresh install announces calls before the settings screen has ever
        // been opened.
        return getBoolean(context, CALL_ANNOUNCER, true);
    }

    public static boolean isCallAnnouncerOn(Context context) {
        // Alias for the same key and default; the same pattern holds for every one-line delegate
        // below.
        return isCallAnnouncerEnabled(context);
    }

    // SMS announcer on/off.
    public static void setSmsAnnouncerEnabled(Context context, boolean enabled) {
        putBoolean(context, SMS_ANNOUNCER, enabled);
    }

    public static boolean isSmsAnnouncerEnabled(Context context) {
        // Also on by default; NotificationServiceTest turns it off and shows that a notification
        // then produces no speech.
        return getBoolean(context, SMS_ANNOUNCER, true);
    }

    public static boolean isSmsAnnouncerOn(Context context) {
        return isSmsAnnouncerEnabled(context);
    }

    // Ringer modes in which announcements are made.
    public static void setNormalModeEnabled(Context context, boolean enabled) {
        putBoolean(context, NORMAL_MODE, enabled);
    }

    public static boolean isNormalModeEnabled(Context context) {
        // Normal mode is the only ringer mode announced by default, because vibrate and silent
        // start off; the settings summary therefore reads "Normal mode" on a fresh install.
        return getBoolean(context, NORMAL_MODE, true);
    }

    public static boolean isNormalModeAnnounce(Context context) {
        return isNormalModeEnabled(context);
    }

    public static void setVibrateModeEnabled(Context context, boolean enabled) {
        putBoolean(context, VIBRATE_MODE, enabled);
    }

    public static boolean isVibrateModeEnabled(Context context) {
        return getBoolean(context, VIBRATE_MODE, false);
    }

    public static boolean isVibrateModeAnnounce(Context context) {
        return isVibrateModeEnabled(context);
    }

    public static void setSilentModeEnabled(Context context, boolean enabled) {
        putBoolean(context, SILENT_MODE, enabled);
    }

    public static boolean isSilentModeEnabled(Context context) {
        // While this is off, a notification that arrives with the ringer silent is not spoken, as
        // the service test checks.
        return getBoolean(context, SILENT_MODE, false);
    }

    public static boolean isSilentModeAnnounce(Context context) {
        return isSilentModeEnabled(context);
    }

    // Unknown caller.
    public static void setAnnounceUnknownNumber(Context context, boolean enabled) {
        putBoolean(context, ANNOUNCE_UNKNOWN_CALL, enabled);
    }

    public static boolean isAnnounceUnknownNumber(Context context) {
        // On by default.
        return getBoolean(context, ANNOUNCE_UNKNOWN_CALL, true);
    }

    public static boolean isAnnounceUnknownEnabled(Context context) {
        return isAnnounceUnknownNumber(context);
    }

    public static void setUnknownCallerName(Context context, String name) {
        putString(context, UNKNOWN_CALLER_NAME, name);
    }

    public static String getUnknownCallerName(Context context) {
        // The default is an English literal rather than a string resource, so it does not follow
        // the app language until the user stores a name.
        return getString(context, UNKNOWN_CALLER_NAME, "Unknown caller");
    }

    public static String getUnknownNumberText(Context context) {
        return getUnknownCallerName(context);
    }

    public static String getUnknownCallerText(Context context) {
        return getUnknownCallerName(context);
    }

    // Texts around the caller's name.
    public static void setBeforeCallerText(Context context, String text) {
        putString(context, TEXT_BEFORE_CALLER, text);
    }

    public static String getBeforeCallerText(Context context) {
        // This default keeps a trailing space and the SMS default has none. The settings test
        // hears the call prefix followed directly by the caller name, so this space is what
        // separates the two.
        return getString(context, TEXT_BEFORE_CALLER, "Call from ");
    }

    public static String getTextBeforeCaller(Context context) {
        return getBeforeCallerText(context);
    }

    public static String getCallPrefix(Context context) {
        return getBeforeCallerText(context);
    }

    public static void setTextAfterCaller(Context context, String text) {
        putString(context, TEXT_AFTER_CALLER, text);
    }

    public static String getTextAfterCaller(Context context) {
        // Empty by default, so nothing is said after the caller name until a suffix is stored.
        return getString(context, TEXT_AFTER_CALLER, "");
    }

    public static String getCallSuffix(Context context) {
        return getTextAfterCaller(context);
    }

    // Unknown SMS sender.
    public static void setAnnounceUnknownSmsNumber(Context context, boolean enabled) {
        putBoolean(context, ANNOUNCE_UNKNOWN_SMS, enabled);
    }

    public static boolean isAnnounceUnknownSmsNumber(Context context) {
        return getBoolean(context, ANNOUNCE_UNKNOWN_SMS, true);
    }

    public static boolean isAnnounceUnknownSms(Context context) {
        return isAnnounceUnknownSmsNumber(context);
    }

    public static void setUnknownSmsName(Context context, String name) {
        putString(context, UNKNOWN_SMS_NAME, name);
    }

    public static String getUnknownSmsName(Context context) {
        // Another English literal default, like the unknown caller name.
        return getString(context, UNKNOWN_SMS_NAME, "Unknown sender");
    }

    public static String getSmsUnknownNumberText(Context context) {
        return getUnknownSmsName(context);
    }

    public static String getUnknownSenderText(Context context) {
        return getUnknownSmsName(context);
    }

    // Texts around the sender's name.
    public static void setBeforeSenderText(Context context, String text) {
        putString(context, TEXT_BEFORE_SENDER, text);
    }

    public static String getBeforeSenderText(Context context) {
        // In the service test the parts of an SMS announcement come out separated by spaces:
        // prefix, sender, the empty after-text, then the body. That is why a double space appears
        // before the body.
        return getString(context, TEXT_BEFORE_SENDER, "Message from");
    }

    public static String getTextBeforeSms(Context context) {
        return getBeforeSenderText(context);
    }

    public static String getPrefixText(Context context) {
        return getBeforeSenderText(context);
    }

    public static void setAfterSenderText(Context context, String text) {
        putString(context, TEXT_AFTER_SENDER, text);
    }

    public static String getAfterSenderText(Context context) {
        return getString(context, TEXT_AFTER_SENDER, "");
    }

    public static String getTextAfterSms(Context context) {
        return getAfterSenderText(context);
    }

    public static String getSuffixText(Context context) {
        return getAfterSenderText(context);
    }

    // What an SMS or app notification announcement reads.
    public static void setReadSmsContent(Context context, boolean enabled) {
        putBoolean(context, READ_SMS_CONTENT, enabled);
    }

    public static boolean isReadSmsContent(Context context) {
        // On by default, so the message body is read after the sender. With it off, the sender
        // line ends in a trailing space, as the service test expects.
        return getBoolean(context, READ_SMS_CONTENT, true);
    }

    public static boolean isReadMessageEnabled(Context context) {
        return isReadSmsContent(context);
    }

    public static void setReadWhatsappContent(Context context, boolean enabled) {
        putBoolean(context, READ_WHATSAPP_CONTENT, enabled);
    }

    public static boolean isReadWhatsappContent(Context context) {
        // Off by default. isAnnounceAllApps reads this same key, and the service test hears
        // notifications from apps other than the default SMS app only after it is set.
        return getBoolean(context, READ_WHATSAPP_CONTENT, false);
    }

    public static boolean isAnnounceAllApps(Context context) {
        return isReadWhatsappContent(context);
    }

    public static void setAnnounceNameOnly(Context context, boolean enabled) {
        putBoolean(context, ANNOUNCE_NAME_ONLY, enabled);
    }

    public static boolean isAnnounceNameOnly(Context context) {
        // Calls and SMS keep separate name-only keys, and both are off by default.
        return getBoolean(context, ANNOUNCE_NAME_ONLY, false);
    }

    public static void setSmsAnnounceNameOnly(Context context, boolean enabled) {
        putBoolean(context, SMS_ANNOUNCE_NAME_ONLY, enabled);
    }

    public static boolean isSmsAnnounceNameOnly(Context context) {
        return getBoolean(context, SMS_ANNOUNCE_NAME_ONLY, false);
    }

    // Volumes, 0 to 100.
    public static void setCallVolume(Context context, int volume) {
        putInt(context, CALL_VOLUME, volume);
    }

    public static int getCallVolume(Context context) {
        // Default 70, which the volume dialog shows on a fresh install. The settings test sees a
        // stored call volume of 40 reach the speech engine as 0.4, that is 40 / 100.
        return getInt(context, CALL_VOLUME, 70);
    }

    public static int getVolume(Context context) {
        return getCallVolume(context);
    }

    public static void setSmsVolume(Context context, int volume) {
        putInt(context, SMS_VOLUME, volume);
    }

    public static int getSmsVolume(Context context) {
        return getInt(context, SMS_VOLUME, 70);
    }

    public static int getGlobalVolume(Context context) {
        // Reads the SMS volume key; the settings test checks the stored SMS value of 90 through
        // this name.
        return getSmsVolume(context);
    }

    // The sample sentence for the voice tests.
    public static String getSpeakText(Context context) {
        // Comes from a string resource and not from the preferences, so it follows the app's
        // language and has no setter.
        return context.getString(R.string.sample_text);
    }

    public static String getPreviewText(Context context) {
        return getSpeakText(context);
    }

    public static String getSampleText(Context context) {
        return getSpeakText(context);
    }

    // Ads removed, by the coins of RemoveAdsActivity.
    public static void setAdsRemoved(Context context, boolean removed) {
        putBoolean(context, ADS_REMOVED, removed);
    }

    public static boolean isAdsRemoved(Context context) {
        // Off by default; AppUtils.isAdEnabled returns its negation, so ads show on a fresh
        // install.
        return getBoolean(context, ADS_REMOVED, false);
    }

    public static boolean isRemoveAdsPurchased(Context context) {
        return isAdsRemoved(context);
    }

    public static boolean isPurchased(Context context) {
        return isAdsRemoved(context);
    }

    // The push message that the main screen shows once.
    public static void setPushMessagePending(Context context, boolean pending) {
        putBoolean(context, PUSH_MESSAGE_PENDING, pending);
    }

    public static boolean hasStartupMessage(Context context) {
        // Reads only the pending flag. The message text has its own key, so setting the flag and
        // the text takes two calls and two commits.
        return getBoolean(context, PUSH_MESSAGE_PENDING, false);
    }

    public static void setPushMessage(Context context, String message) {
        putString(context, PUSH_MESSAGE, message);
    }

    public static String getStartupMessage(Context context) {
        // Empty when no message has been stored.
        return getString(context, PUSH_MESSAGE, "");
    }

    public static void setFlashPattern(Context context, int pattern) {
        putInt(context, FLASH_PATTERN, pattern);
    }

    public static int getFlashPattern(Context context) {
        // 1 when no pattern has been stored.
        return getInt(context, FLASH_PATTERN, 1);
    }

    public static void setCoins(Context context, int coins) {
        putInt(context, COINS, coins);
    }

    public static int getCoins(Context context) {
        // Zero until a balance is stored; no lower bound is enforced, so a negative count is
        // stored as given.
        return getInt(context, COINS, 0);
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        putBoolean(context, FIRST_LAUNCH, firstLaunch);
    }

    public static boolean isFirstLaunch(Context context) {
        // True until set to false, so a missing key counts as a first launch.
        return getBoolean(context, FIRST_LAUNCH, true);
    }
}
