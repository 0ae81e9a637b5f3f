/*
 * Sets two announcement volumes, one for calls and one for SMS, as percentages on seek bars, and
 * plays a spoken sample at the chosen level. On creation it starts a TextToSpeech engine, records
 * the current music stream volume, and loads both stored percentages. Releasing either bar sets
 * the music stream to that percent of its maximum. It then restarts a background task that speaks
 * the stored sample text with the rate and pitch from the SpeakCallerName preferences. OK stores
 * both bar positions. Every close shuts the engine down and restores the recorded music volume.
 */
package com.qualanix.caller.name.announcer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;
import com.qualanix.caller.name.announcer.util.AppUtils;

import debug.util.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class VolumeSettingDialog extends Dialog implements TextToSpeech.OnInitListener {

	private Activity activity;
	private TextView okButton;
	private TextView cancelButton;
	private SeekBar callVolumeSeekBar;
	private TextView callVolumeCount;
	private SeekBar smsVolumeSeekBar;
	private TextView smsVolumeCount;
	
	private SharedPreferences prefs;
	
	private TextToSpeech tts;		
	private AudioManager audioManager;
	/**
	 * Music stream volume at creation, in stream steps rather than percent. It is restored on
	 * close so the test playback leaves the device volume as it found it.
	 */
	private int originalVolume;
	private VolumeTestTask speakTask;
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// OK falls through into the close calls after saving.
			case R.id.battery_setting_bt_ok:
				saveVolumes();					
			case R.id.battery_setting_bt_cancel:
				dismiss();
				cancel();
				break;
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int id = seekBar.getId();
			
			switch (id) {
			case R.id.call_setting_volume_seekbar:
				// Both bars write the one shared volume field. The level applied and spoken on
				// release therefore belongs to whichever bar moved last.
				volume = progress;
				callVolumeCount.setText(String.valueOf(progress) + "%");
				break;
			case R.id.sms_setting_volume_seekbar:
				volume = progress;
				smsVolumeCount.setText(String.valueOf(progress) + "%");
				break;
			default: break;
			}				
		}

	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			DebugLog.log("onStopTrackingTouch==>"+volume);
			// Converts percent to stream steps with integer math. For example, at 60% with a
			// maximum of 15, 60*15/100 = 9.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
			restartVolumeTest();
		}
	};
	
	public VolumeSettingDialog(Activity context, int theme) {
		super(context, theme);
		activity = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);

		setContentView(R.layout.announce_volume_setting);

		initViews();
		setDismissHandlers();
		tintIcons();
	}

	
	private void setDismissHandlers() {
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (tts != null) {
					tts.stop();
					tts.shutdown();	
				}
				
				// Restores the stream level recorded in initViews, undoing every change made by
				// releasing a bar.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);		
			}
		});
		
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (tts != null) {
					tts.stop();
					tts.shutdown();	
				}
				
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);			
			}
		});
	}
	
	private void tintIcons() {
		int linkColor = activity.getResources().getColor(R.color.fancy_color3);
		
		ImageView incomingCallIcon = findViewById(R.id.icon_call);
		AppUtils.tintImage(activity, incomingCallIcon, linkColor);
		
		ImageView incomingSMSIcon = findViewById(R.id.icon_sms);
		AppUtils.tintImage(activity, incomingSMSIcon, linkColor);		
	}
	
	
	private void initViews() {
		prefs = activity.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
		
		tts = new TextToSpeech(activity, this);
		
		audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);	
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		DebugLog.log("audioVolume==>"+originalVolume);
		
		okButton = findViewById(R.id.battery_setting_bt_ok);		
		cancelButton = findViewById(R.id.battery_setting_bt_cancel);
		
		okButton.setOnClickListener(buttonListener);
		cancelButton.setOnClickListener(buttonListener);				
		
		/***** Call Volume Seekbar ****/
		callVolumeSeekBar = findViewById(R.id.call_setting_volume_seekbar);
		callVolumeSeekBar.setOnSeekBarChangeListener(volumeListener);
		callVolumeCount = findViewById(R.id.call_setting_volume_count);
		// setProgress comes before setMax(100). The default maximum is also 100, so this order
		// clamps nothing.
		callVolumeSeekBar.setProgress(AnnouncerPrefs.getCallVolume(activity));
		callVolumeSeekBar.setMax(100);
		
		/***** Sms Volume Seekbar ****/
		smsVolumeSeekBar = findViewById(R.id.sms_setting_volume_seekbar);
		smsVolumeSeekBar.setOnSeekBarChangeListener(volumeListener);
		smsVolumeCount = findViewById(R.id.sms_setting_volume_count);
		smsVolumeSeekBar.setProgress(AnnouncerPrefs.getSmsVolume(activity));
		smsVolumeSeekBar.setMax(100);
	}
	
	
	private void saveVolumes() {
		AnnouncerPrefs.setCallVolume(activity, callVolumeSeekBar.getProgress());
		AnnouncerPrefs.setSmsVolume(activity, smsVolumeSeekBar.getProgress());
	}

	
	/**
	 * Runs speakSample off the UI thread. speak only queues the utterance, so the task finishes
	 * without waiting for the audio.
	 */
	class VolumeTestTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {		
			speakSample();
			return null;
		}
	}
	
	private void restartVolumeTest() {
		// Cancels the previous task before starting another. QUEUE_FLUSH in speakSample also
		// replaces any utterance still playing with the new one.
		if (speakTask != null) {
			speakTask.cancel(true);			
			speakTask = null;
		}		
		
		speakTask = new VolumeTestTask();
		speakTask.execute();
	}
	
	public void speakSample() {
		try {
						
			if(tts != null) {				
				if(prefs != null) {
					DebugLog.log("global Pitch==>"+volume);						
					
					// Turns the percent into the 0.0 to 1.0 scale that KEY_PARAM_VOLUME uses; 40
					// gives 0.4.
					float audioVolume = (float) volume/100;
					
					HashMap<String, String> params = new HashMap<String, String>();		    				    
				    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");
				    params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(audioVolume));
				    				    
					String sampleText = AnnouncerPrefs.getSampleText(activity);
				    
					// Rate and pitch fall back to 1.0 when the preferences hold no stored value.
					tts.setSpeechRate(prefs.getFloat("rate", 1.0f));
				    tts.setPitch(prefs.getFloat("pitch", 1.0f));
				    tts.speak(sampleText, TextToSpeech.QUEUE_FLUSH, params);					
				}				
			}					
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("speakOut err==>"+Log.getStackTraceString(e));
		}
	}
	
	int volume = 0;
	
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			try {				
				// The language code is read from key1 and defaults to "eng". Locale takes the code
				// as its language part.
				Locale locale = new Locale(prefs.getString("key1", "eng"));
				int availability = tts.isLanguageAvailable(locale);
				
				// Any result other than LANG_AVAILABLE, including a country-level match, opens the
				// system screen for installing voice data for that language.
				if (availability != TextToSpeech.LANG_AVAILABLE) {
					Intent checkDataIntent = new Intent();
					checkDataIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					ArrayList<String> langs = new ArrayList<String>();
					langs.add(prefs.getString("key1", "eng"));  
					checkDataIntent.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR, langs);			            
					checkDataIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(checkDataIntent);
				}
				
				int result = tts.setLanguage(locale);
				
				if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
					Intent installIntent = new Intent();  
	                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				} 				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("TEST", "Text-To-Speech er->" + e.getLocalizedMessage());
			}			
		} else if (status == TextToSpeech.ERROR) {
			// An initialisation error is only logged. The tts field stays set, and speakSample
			// still calls it later.
			Log.d("TEST", "Unable to initialize Text-To-Speech engine");
		}
	}
}
