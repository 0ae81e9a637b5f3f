/*
 * Listens to posted notifications and reacts in two independent ways: it blinks the flashlight for
 * notifications from chosen apps or the default SMS app, and it speaks the sender and message
 * aloud through TextToSpeech. onNotificationPosted reloads preferences, records the music volume
 * and runs the flash checks. It then hands matching notifications to parseNotification, which
 * extracts sender, number and text for queueAnnouncement. That method stores them in fields and
 * posts a delayed message whose handler starts SpeakTask; speakOut raises the volume and speaks,
 * and the utterance listener either repeats or restores the volume. The sender fields,
 * announceCount, volumeRaised and savedVolume are shared across these steps and their threads.
 */
package com.qualanix.caller.name.announcer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;

import com.qualanix.caller.name.announcer.flashlight.FlashlightBlinker;
import com.qualanix.caller.name.announcer.model.NameNumberKey;
import com.qualanix.caller.name.announcer.prefs.AppPreferences;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;

import debug.util.log.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class NotificationService extends NotificationListenerService implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Set by the flash checks in onNotificationPosted and reset to false at the end of that
     * branch.
     */
    private boolean isAppSelected=false;
    /**
     * Static, so other classes can read it; onCreate and onBind set it true and onDestroy sets it
     * false.
     */
    public static boolean isRunning;
    private NotificationService self=this;
    public ArrayList<NameNumberKey> appList;
    private Context appContext;
    private AppPreferences settings;
    private TextToSpeech tts;
    private SharedPreferences prefs;
    /**
     * initialDelayMs is the wait before each speech and repeatDelayMs the extra wait between
     * repeats. repeatCount is the total number of announcements, and announceCount counts those
     * spoken so far, starting at 1.
     */
    private int initialDelayMs=2000,repeatDelayMs,repeatCount,announceCount=1;
    public int utteranceId = 1111;
    /**
     * The latest sender and message stored by queueAnnouncement are read later when the delayed
     * speech runs; the prefix, suffix and middle text come from preferences.
     */
    private String senderName,senderMessage,prefixText,suffixText,middleText;
    private AudioManager audioManager;
    /**
     * savedVolume is the music stream volume to restore after the last repeat, and volumeRaised
     * records that speakOut has changed it.
     */
    private int savedVolume;
    private boolean isAnnounceEnabled,announceUnknownPref,volumeRaised;
    /**
     * Each what=1 message starts one speech. Clearing other pending what=1 messages first means
     * notifications that arrive within the delay collapse into a single announcement of the last
     * stored sender and message.
     */
    private Handler delayHandler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) {
			delayHandler.removeMessages(1);
			new SpeakTask().execute();
		} 
	};
	private FlashlightBlinker flashManager;
	private boolean ringerAllowed,fromSmsApp;
	private int batteryLevel;
	 private boolean isUnknownNumber=false;
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private String getNotificationPackage(StatusBarNotification sbn){
		String strPackage;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			strPackage = sbn.getPackageName();
		}else{
			strPackage = sbn.getPackageName();
		}
		return strPackage;
	}

	/**
	 * Type 1 is the WhatsApp path. Title and text may arrive as String or as styled text; any
	 * other type leaves them empty.
	 */
	private void parseNotification(StatusBarNotification sbn,Bundle extras,String tagUser,int type){
		String title="";
		if(extras.get(Notification.EXTRA_TITLE) instanceof String){
			title= extras.getString(Notification.EXTRA_TITLE);
		}else if(extras.get(Notification.EXTRA_TITLE) instanceof CharSequence){
			CharSequence temp=(CharSequence)extras.get(Notification.EXTRA_TITLE);
			title=temp.toString();
		}
		// Non-breaking spaces are turned into ordinary spaces so that trim can remove them at the
		// ends.
		if(title!=null) {
			char c = '\u00a0';
			title = title.replace(String.valueOf(c), " ");
			title=title.trim();
		}

		String text="";
		if(extras.get(Notification.EXTRA_TEXT) instanceof String){
			text = extras.getString(Notification.EXTRA_TEXT);
		}else if(extras.get(Notification.EXTRA_TEXT) instanceof CharSequence){
			CharSequence temp=(CharSequence)extras.get(Notification.EXTRA_TEXT);
			text=temp.toString();
		}if(text!=null) {
			char c = '\u00a0';
			text= text.replace(String.valueOf(c), " ").trim();
		}

		// The text is lowercased before it is spoken.
		if(!TextUtils.isEmpty(text))
			text=text.trim().toLowerCase();

			long postTime=sbn.getPostTime();
		String sender="";
		// The sender is the self display name when present, otherwise the title.
		if(extras.containsKey(Notification.EXTRA_SELF_DISPLAY_NAME)&&extras.getString(Notification.EXTRA_SELF_DISPLAY_NAME)!=null){
			sender=extras.getString(Notification.EXTRA_SELF_DISPLAY_NAME);
		}else if(extras.containsKey(Notification.EXTRA_TITLE)&&extras.getCharSequence(Notification.EXTRA_TITLE)!=null){
    		sender=extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    	}

		// WhatsApp puts the sender's JID into the notification tag
		String number="";
		// If the tag lacks the suffix, indexOf returns -1 and substring throws; the catch then
		// leaves number holding the whole tag.
		try {
			if(type==1&&sbn.getTag()!=null){
				number=sbn.getTag();
				number = number.substring(0, number.indexOf("@s.whatsapp.net"));
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		if(!TextUtils.isEmpty(sender))
			sender=sender.trim();
    	if(!TextUtils.isEmpty(number))
			number=number.trim();

		DebugLog.log("TEST", " message=" + text);

		queueAnnouncement(sender, number, text, sbn, "");
	}

	/**
	 * Empty sender or message says nothing. The stored global volume is a percentage: of the music
	 * stream's range for the stream volume, and over 100 for the engine, e.g. 70 gives "0.7".
	 */
	private void speakOut(String senderName, String senderMessage)
	{
		try
		{
			// Without both a name and a message, nothing is spoken and the volume is left
			// untouched.
			if (TextUtils.isEmpty(senderName) || TextUtils.isEmpty(senderMessage)) {
				return;
			}
			DebugLog.log("speakOut STARTT=>");
			DebugLog.log("SMS senderName=>" + senderName);
			int mGlobalVolume = AnnouncerPrefs.getGlobalVolume(this);
			globalVolume = mGlobalVolume;
			DebugLog.log("mGlobalVolume=>" + mGlobalVolume);

			// For example, a stored 70 with a stream maximum of 15 sets 70*15/100 = 10 after
			// integer division. volumeRaised then stops onNotificationPosted from replacing
			// savedVolume with this raised level.
			audioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					globalVolume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100,
					0);
			volumeRaised = true;
			float volume = (float) globalVolume / 100;

			HashMap map = new HashMap();
			map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
					utteranceId + "");
			map.put(TextToSpeech.Engine.KEY_PARAM_VOLUME,
					String.valueOf(volume));
			DebugLog.log("isUnknownNumber=>" + isUnknownNumber);
			DebugLog.log("Announce_unknow_pref_switch_sms=>" + announceUnknownPref);
			boolean readMessage = AnnouncerPrefs.isReadMessageEnabled(this);
			// Known senders are announced by name, and unknown ones only when announceUnknownPref
			// is on, with middleText in place of the name. readMessage decides whether the suffix
			// and the message follow.
			if (!isUnknownNumber) {
				// Language, rate and pitch are reapplied before every speak, so changed
				// preferences take effect; the language defaults to "eng" and rate and pitch to
				// 1.0.
				tts.setLanguage(new Locale(prefs.getString("key1", "eng")));
				tts.setSpeechRate(prefs.getFloat("rate", 1.0F));
				tts.setPitch(prefs.getFloat("pitch", 1.0F));
				if (readMessage) {
					// QUEUE_FLUSH drops anything still being spoken, so the newest announcement
					// replaces the current one.
					tts.speak(prefixText + " " + senderName + " " + suffixText + " " + senderMessage, TextToSpeech.QUEUE_FLUSH, map);
				} else {
					tts.speak(prefixText + " " + senderName + " ", TextToSpeech.QUEUE_FLUSH, map);
				}
			} else if (announceUnknownPref) {
				tts.setLanguage(new Locale(prefs.getString("key1", "eng")));
				tts.setSpeechRate(prefs.getFloat("rate", 1.0F));
				tts.setPitch(prefs.getFloat("pitch", 1.0F));
				if (readMessage) {
					tts.speak(prefixText + " " + middleText + " " + suffixText + " " + senderMessage, TextToSpeech.QUEUE_FLUSH, map);
				} else {
					tts.speak(prefixText + " " + middleText + " ", TextToSpeech.QUEUE_FLUSH, map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("speakOut err=>" + Log.getStackTraceString(e));
		}
	}

	private void queueAnnouncement(String senderName, String senderPhone, String senderMessage, StatusBarNotification sbn, String status) {
		DebugLog.log("sender==>"+senderName+" senderPhone==>"+senderPhone+" senderMessage==>"+senderMessage);
		if(TextUtils.isEmpty(senderName)||TextUtils.isEmpty(senderMessage))return;
		senderName = TextUtils.isEmpty(senderName)?middleText:senderName;

		// Each later notification overwrites these fields, so the delayed speech uses whichever
		// one arrived last.
		this.senderMessage = senderMessage;
		this.senderName = senderName;

		DebugLog.log("sendEmptyMessageDelayed SMS==>"+AnnouncerPrefs.isSmsAnnouncerOn(appContext));

		DebugLog.log("initialDelay==>"+initialDelayMs);

		// The speech is posted only while the SMS announcer setting is on, and it waits
		// initialDelayMs.
		if (AnnouncerPrefs.isSmsAnnouncerOn(appContext))
		{
			delayHandler.sendEmptyMessageDelayed(1,initialDelayMs);
		}

	}

	private String getDefaultSmsPackage(Context applicationContext)
	{
		// Returns "" before KitKat, for a null context, when no default is set, or if the lookup
		// throws; callers treat "" as no match.
		String packageName = "";
		if (applicationContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				if (Telephony.Sms.getDefaultSmsPackage(applicationContext) != null)
					packageName = Telephony.Sms.getDefaultSmsPackage(applicationContext);
			} catch (Exception localException) {
			}
		}
		return packageName;
	}

	private void setUtteranceListener() {
		// On older versions no listener is set here, so this method provides neither repetition
		// nor volume restore there.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				public void onDone(String utteranceId) {
					DebugLog.log("onDone count==>"+announceCount +" repeatAnnouncement==>"+repeatCount);
					// With repeatCount 3, announceCount goes to 2 after the first utterance and to
					// 3 after the second, and each time another speech is scheduled. After the
					// third, 3 >= 3 restores savedVolume and resets the count, so three
					// announcements play in all. A repeatCount of 0 or 1 stops after one.
					if (announceCount >= repeatCount) {
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC,
								savedVolume, 0);
						volumeRaised = false;
						announceCount = 1;
					}else{
						announceCount++;
						// The sleep runs on its own thread so the engine callback is not blocked.
						// The next speech then waits repeatDelayMs plus initialDelayMs, which is
						// 4000 ms with the defaults.
						new Thread() {
							public void run() {
								try {
									Thread.sleep(repeatDelayMs);
									if (appContext != null && AnnouncerPrefs.isSmsAnnouncerOn(appContext)) {
										// delayHandler is null after onDestroy, so a repeat
										// pending at shutdown is dropped.
										if(delayHandler!=null) {
											DebugLog.log("RepeatAnnounce ***");
											delayHandler.sendEmptyMessageDelayed(1, initialDelayMs);
										}
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}
				public void onError(String utteranceId)
				{
				}
				public void onStart(String utteranceId)
				{
				}
			});
		}
	}

	/**
	 * Runs on every posted notification, so preference changes apply to the next one. The first run
	 * also creates the TextToSpeech that later ones reuse. The defaults are 2000 ms delays and one
	 * announcement.
	 */
	private void initPreferences() {
		try {
        prefs = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
		repeatDelayMs = prefs.getInt("DelayInMilliSeconds_sms", 2000);
		repeatCount = prefs.getInt("RepeatSpeakCount_sms", 1);
		initialDelayMs = prefs.getInt("initial_second_sms", 2000);
		// The engine is created only once; it calls onInit on this service when it is ready.
		if (tts == null)
			tts = new TextToSpeech(this, this);
		prefixText = AnnouncerPrefs.getPrefixText(appContext);
		suffixText = AnnouncerPrefs.getSuffixText(appContext);
		announceUnknownPref = AnnouncerPrefs.isAnnounceUnknownSms(appContext);
		middleText = AnnouncerPrefs.getUnknownSenderText(appContext);
	} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("initPreference err==>" + Log.getStackTraceString(e));

		}
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		if (delayHandler != null) {
			delayHandler.removeMessages(1);
			delayHandler=null;
		}
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			try {
				Locale locale = new Locale(prefs.getString("key1",
						"eng"));
				// A locale the engine does not report as exactly LANG_AVAILABLE opens the
				// voice-data install screen. FLAG_ACTIVITY_NEW_TASK is needed to start an activity
				// from a service.
				if (tts.isLanguageAvailable(locale) != TextToSpeech.LANG_AVAILABLE) {
					Intent installIntent = new Intent();
					installIntent
							.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					ArrayList languages = new ArrayList();
					languages.add(prefs.getString("key1", "eng"));
					installIntent.putStringArrayListExtra(
							TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR,
							languages);
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(installIntent);
				}
				int result;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
					result = tts.setLanguage(locale);
				else {
					result = tts.setLanguage(locale);
				}
				if ((result != TextToSpeech.LANG_MISSING_DATA)
						&& (result != TextToSpeech.LANG_NOT_SUPPORTED)) {

					final Intent intent2 = new Intent();
					intent2.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				} else {
					DebugLog.log("Language is not Available");
				}
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.log("speakOut err 11=>"
						+ Log.getStackTraceString(e));
			}
		} else if (status == TextToSpeech.ERROR) {
			DebugLog.log("Text-To-Speech engine");
		}
	}

	
	@Override
	public IBinder onBind(Intent intent) {
		isRunning = true;
		DebugLog.log("***** onBind  *****");
		// The app list is loaded here and reloaded for each notification in the flash branch.
		settings = AppPreferences.getInstance(this);
		appList = settings.getAppList();
		return super.onBind(intent);
	} 

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.log("***** onCreate  *****");
		// Every later callback uses appContext, so onNotificationPosted relies on onCreate having
		// run first.
		appContext = getApplicationContext();
		isRunning = true;
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// Preferences and the engine are refreshed before any check, so the current settings apply
		// to this notification.
		initPreferences();
		this.settings = AppPreferences.getInstance(appContext);
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		// Captured before speakOut changes the stream volume, and restored after the last repeat.
		// A notification that arrives while an announcement holds the volume raised keeps it.
		if (!volumeRaised)
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		DebugLog.log("audioVolume==>" + savedVolume);
		if(settings!=null&&settings.isFlashAlert()){
			appList = settings.getAppList();
			if(settings.isNotiEnabled()) {
				// An app matches when the number of its NameNumberKey equals the package name of
				// the notification.
				for (NameNumberKey app : appList) {
					if(app.getNumber().equals(getNotificationPackage(sbn))) {
						isAppSelected=true;
						fromSmsApp=false;
						break;
					}
				}
			}
			// The default SMS app counts only if no chosen app matched. fromSmsApp then selects
			// getTimes for the blink count instead of getNotiTimes.
			if(!isAppSelected&&settings.isSmsEnabled()){
				String smsPkgName = getDefaultSmsPackage(appContext);
				String strPackage = getNotificationPackage(sbn);
				DebugLog.log("smsPkg==>"+smsPkgName+"   notiPkg==>"+strPackage);
				if (!TextUtils.isEmpty(smsPkgName) && smsPkgName.equalsIgnoreCase(strPackage)){
					isAppSelected = true;
					fromSmsApp = true;
				}
			}
			DebugLog.log("isAppSelected==>"+isAppSelected);
			if(isAppSelected) {
				audioManager = (AudioManager) appContext.getSystemService(AUDIO_SERVICE);
				batteryLevel = getBatteryLevel(appContext);
				// Each ringer mode has its own flash setting, and any other mode blocks flashing.
				switch (self.audioManager.getRingerMode()) {
					case AudioManager.RINGER_MODE_SILENT:
						ringerAllowed = self.settings.isSilentEnabled();
						break;
					case AudioManager.RINGER_MODE_VIBRATE:
						ringerAllowed = self.settings.isVibrate();
						break;
					case AudioManager.RINGER_MODE_NORMAL:
						ringerAllowed = self.settings.isNormalEnabled();
						break;
					default:
						ringerAllowed=false;
				}
				if(!self.settings.isFlashAlert())return;

				int blinkTimes=settings.getNotiTimes();
				if(fromSmsApp){
					blinkTimes=settings.getTimes();
				}

				// Flashes when the battery is above the threshold, the ringer mode allows it, and
				// do-not-disturb is off or it is on but outside quiet hours. The announcement below
				// does not depend on these.
				if(self.batteryLevel > self.settings.getBattery() && self.ringerAllowed
						&& (!self.settings.isDndEnabled() || (self.settings.isDndEnabled() && !self.isInQuietHours()))){

					// The on and off durations come from the call settings, and the blink count
					// comes from the choice above.
					self.flashManager = FlashlightBlinker.configure(self.settings.getCallOn()
							,self.settings.getCallOff()
							, blinkTimes
							, ringerAllowed);
					DebugLog.log("flashManager start SMS");
					// The blinker runs on a new thread so this callback returns at once.
					new Thread(self.flashManager).start();
				}

			}
			isAppSelected=false;
		}
		DebugLog.log("***** isSMSAnnouncerOn *****"+AnnouncerPrefs.isSmsAnnouncerOn(appContext));
		// The announcement path is checked apart from the flash path, with its own setting for
		// each ringer mode.
		if (AnnouncerPrefs.isSmsAnnouncerOn(appContext)) {
			audioManager = (AudioManager) appContext.getSystemService(AUDIO_SERVICE);
			switch (self.audioManager.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					isAnnounceEnabled = AnnouncerPrefs.isSilentModeAnnounce(appContext);
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					isAnnounceEnabled = AnnouncerPrefs.isVibrateModeAnnounce(appContext);
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					isAnnounceEnabled = AnnouncerPrefs.isNormalModeAnnounce(appContext);
					break;
				default:
					isAnnounceEnabled = false;
			}
			DebugLog.log("***** isEnableAnnounceMode *****"+isAnnounceEnabled);
			if (isAnnounceEnabled) {

				String smsPkgName = getDefaultSmsPackage(appContext);
				String strPackage = getNotificationPackage(sbn);
				DebugLog.log("ANNou smsPkg==>"+smsPkgName+"  ANNou notiPkg==>"+strPackage);
				// && binds tighter than ||, so the announce-all-apps setting alone admits any
				// package; otherwise only the default SMS app qualifies.
				if (!TextUtils.isEmpty(smsPkgName) && smsPkgName.equalsIgnoreCase(strPackage) || AnnouncerPrefs.isAnnounceAllApps(appContext)) {
					String tagUser;
					if(sbn.getTag() != null){
						tagUser = sbn.getTag();
					}else{
						tagUser = "";
					}

					Bundle extras = sbn.getNotification().extras;
					// Only this package takes the type-1 path, which reads a number from the tag;
					// all others use type 2.
					if(strPackage.equalsIgnoreCase("com.whatsapp"))
						parseNotification(sbn,extras,tagUser,1);
						else
						parseNotification(sbn,extras,tagUser,2);
				}
			}
		}
	}

	int globalVolume=0;
	/**
	 * Speaks on the AsyncTask background thread, then registers the progress listener after each
	 * speak call.
	 */
	class SpeakTask extends AsyncTask<Void,Void,Void>
	{
		@Override
		protected Void doInBackground(Void... voids) {

			DebugLog.log("doInBackground ==>"+senderName+"  senderMessage==>"+senderMessage);

			speakOut(senderName,senderMessage);
			setUtteranceListener();
			return null;
		}
	}

	public int getCurrentTime(){
		Calendar c = Calendar.getInstance();
		// Gives local time as HHMM, so 14:05 becomes 1405, in the same format as the quiet-hours
		// bounds.
		return (c.get(Calendar.HOUR_OF_DAY)*100)+c.get(Calendar.MINUTE);
	}

	// Times are HHMM; a start after the stop means the range spans midnight
	private boolean isInQuietHours(){
		int start=settings.getDndStart();
		int stop=settings.getDndStop();
		int dateTime=getCurrentTime();
		// With start 2200 and stop 700, both 2330 and 0600 count as quiet while 1200 does not. The
		// bounds are inclusive, and equal start and stop match only that one minute.
		if(start<stop){
			return dateTime<=stop&&dateTime>=start;
		}else if(start>stop){
			return !(dateTime<start&&dateTime>stop);
		}else if(start==stop){
			return dateTime==start;
		}
		return false;
	}

	public int getBatteryLevel(Context context){
		// Battery %
		Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With no sticky battery broadcast, the method throws AssertionError instead of returning
        // a level.
        if (batteryIntent == null) {
            throw new AssertionError();
        }
        // For example, 45 of scale 100 gives 45 and 3 of scale 4 gives 75, while a missing extra
        // gives 50.
        int rawlevel = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        int level = -1;
        if (rawlevel != -1 && scale != -1) {
            level = (int) ((float) rawlevel / scale * 100.0F);
        } else {
			level = 50;
		}
        return level;
    }

	@Override
	public void onNotificationRemoved(StatusBarNotification statusBarNotification) {

	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		boolean isTrue = utteranceId.equals(""+this.utteranceId);
	}

}
