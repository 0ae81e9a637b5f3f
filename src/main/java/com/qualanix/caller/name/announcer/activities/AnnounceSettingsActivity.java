/*
 * Runs the settings screen for spoken caller announcements. One shared click listener routes taps
 * on the bound rows to system TTS screens, to a language picker, or to dialogs for ring mode,
 * volume and speech rate, and it refreshes the summary text when the mode or rate dialog closes. A
 * TextToSpeech engine is created in onCreate with this activity as its init listener, and onInit
 * enables the test-voice button once US English is usable. Values come from a private preferences
 * file, and onDestroy shuts the engine down and dismisses any dialog still held.
 */
package com.qualanix.caller.name.announcer.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.dialogs.FlashModeDialog;
import com.qualanix.caller.name.announcer.dialogs.SpeechRateDialog;
import com.qualanix.caller.name.announcer.dialogs.VolumeSettingDialog;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;
import com.qualanix.caller.name.announcer.util.AppUtils;
import com.qualanix.caller.name.announcer.util.FancyButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

public class AnnounceSettingsActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
	private TextToSpeech tts;
	private SharedPreferences prefs;
	
	private SpeechRateDialog speedDialog;
	private VolumeSettingDialog volumeDialog;
	
	private FlashModeDialog modeDialog;
	private TextView speedValue;
	private FancyButton testVoiceButton;
	private TextView modeValue;
	private RelativeLayout infoLayout;
	private TextView languageValue;
	private Context context;
	private LinearLayout downloadLayout;
	private LinearLayout ttsEnginesLayout;
	private LinearLayout modeLayout;
	private LinearLayout volumeLayout;
	
	private LinearLayout languageLayout;
	private LinearLayout speedLayout;
	/**
	 * Dispatches by comparing the clicked view's reference with the fields set in bindViews, so it
	 * only works after bindViews has run, and a view that matches none does nothing. Each tap on a
	 * dialog row builds a new dialog, and its field keeps only the latest one so that onDestroy
	 * can dismiss it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == ttsEnginesLayout) {
				openTtsSettings();
			} else if (v == downloadLayout) {
				openTtsDataInstall();
			} else if (v == languageLayout) {
				openLanguageSelection();
			} else if (v == testVoiceButton) {
				speakTestVoice();
			} else if (v == infoLayout) {
				showMessageDialog(context, getString(R.string.tts_dialog_title),
						getString(R.string.tts_dialog_message));
			} else if (v == modeLayout) {
				modeDialog = new FlashModeDialog(AnnounceSettingsActivity.this,
						android.R.style.Theme_Holo_Dialog_NoActionBar);
				modeDialog.show();
				// The listener is attached after show() but still fires, because dismissal only
				// happens later through user action.
				modeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						updateModeText();
					}
				});
			} else if (v == volumeLayout) {
				volumeDialog = new VolumeSettingDialog(AnnounceSettingsActivity.this,
						android.R.style.Theme_Holo_Dialog_NoActionBar);
				volumeDialog.show();
				// Empty because this screen shows no volume summary to refresh.
				volumeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
					}
				});
			} else if (v == speedLayout) {
				speedDialog = new SpeechRateDialog(AnnounceSettingsActivity.this,
						android.R.style.Theme_Holo_Dialog_NoActionBar);
				speedDialog.show();
				speedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						updateSpeedText();
					}
				});
			}
		}
	};
	
	/**
	 * The ContextThemeWrapper applies the custom alert style without changing the activity's own
	 * theme.
	 */
	private void showMessageDialog(Context dialogContext, String title, String msg) {
		new AlertDialog.Builder(new ContextThemeWrapper(dialogContext,
				R.style.AlertDialogCustom)).setTitle(title).setMessage(
				msg).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void applyStatusBarColor(){
		// Window.setStatusBarColor exists only from API 21, so the runtime check keeps older
		// devices off this path, and @TargetApi quiets the lint warning.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow()
					.setStatusBarColor(ContextCompat.getColor(context, R.color.fancy_color3));
		}
	}
	
	/**
	 * Gives all six icons the same accent colour used for the status bar.
	 */
	private void tintColorIcons(){
		int resColor = getResources().getColor(R.color.fancy_color3);
		AppUtils.tintIcon(context, findViewById(R.id.color_icon1), resColor);
		AppUtils.tintIcon(context, findViewById(R.id.color_icon2), resColor);
		AppUtils.tintIcon(context, findViewById(R.id.color_icon3), resColor);
		AppUtils.tintIcon(context, findViewById(R.id.color_icon4), resColor);
		AppUtils.tintIcon(context, findViewById(R.id.color_icon5), resColor);
		AppUtils.tintIcon(context, findViewById(R.id.color_icon6), resColor);
	}
	
	private void setupAd(){
		MobileAds.initialize(AnnounceSettingsActivity.this);
		NativeExpressAdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The ad request is sent whether or not it is shown, and AppUtils.shouldShowAds only
		// decides the view's visibility.
		adView.setVisibility(AppUtils.shouldShowAds(context) ? View.VISIBLE : View.GONE);
	}
	
	private void initTts(){
		// The file name must match wherever else these keys are read.
		prefs = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
		// Engine binding is asynchronous, so tts cannot be relied on until onInit reports SUCCESS.
		tts = new TextToSpeech(this, this);
	}
	
	private void bindViews(){
		testVoiceButton = findViewById(R.id.test_voice_button);
		downloadLayout = findViewById(R.id.parent_download_tts);
		ttsEnginesLayout = findViewById(R.id.parent_tts_engines);
		
		modeLayout = findViewById(R.id.parent_announcer_for_mode);
		volumeLayout = findViewById(R.id.parent_announcer_volumes);
		
		infoLayout = findViewById(R.id.parent_info);
		languageLayout = findViewById(R.id.parent_speak_language);
		
		speedLayout = findViewById(R.id.parent_announcer_speed);
		
		
		modeValue = findViewById(R.id.announce_mode_value);
		speedValue = findViewById(R.id.announce_speed_value);
		languageValue = findViewById(R.id.speak_language_value);
		
		
		speedLayout.setOnClickListener(clickListener);
		languageLayout.setOnClickListener(clickListener);
		volumeLayout.setOnClickListener(clickListener);
		modeLayout.setOnClickListener(clickListener);
		ttsEnginesLayout.setOnClickListener(clickListener);
		testVoiceButton.setOnClickListener(clickListener);
		downloadLayout.setOnClickListener(clickListener);
		infoLayout.setOnClickListener(clickListener);
		
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void openTtsDataInstall() {
		Intent intent = new Intent();
		// Standard TTS action that asks the installed engine to download voice data.
		intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
		startActivity(intent);
	}
	
	private void openLanguageSelection() {
		startActivity(new Intent(context, SelectLanguageActivity.class));
	}
	
	private void openTtsSettings() {
		Intent intent = new Intent();
		intent.setAction("com.android.settings.TTS_SETTINGS");
		// Starts the system TTS settings in its own task instead of on this activity's back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Joins the enabled modes with commas in normal, vibrate, silent order. For example, with
	 * normal and silent enabled it shows "<normal>, <silent>" using the localized strings, and
	 * with none enabled the label is set to an empty string.
	 */
	private void updateModeText() {
		String out = "";
		if (AnnouncerPrefs.isNormalModeEnabled(context)){
			out = getString(R.string.normal_mode);
		}
		
		if (AnnouncerPrefs.isVibrateModeEnabled(context)) {
			if (!TextUtils.isEmpty(out)){
				out = out + ", " + getString(R.string.vibrate_mode);
			} else {
				out = getString(R.string.vibrate_mode);
			}
			
		}
		
		if (AnnouncerPrefs.isSilentModeEnabled(context)) {
			if (!TextUtils.isEmpty(out)){
				out = out + ", " + getString(R.string.silent_mode);
			} else {
				out = getString(R.string.silent_mode);
			}
			
		}
		
		modeValue.setText(out);
	}
	
	private void updateSpeedText() {
		// When no "rateName" has been stored yet, the localized "normal" string is shown.
		String rateName = String.valueOf(prefs.getString("rateName", context.getResources().getString(R.string.normal)));
		speedValue.setText(rateName);
	}
	
	private void updateLanguageText() {
		// Falls back to "English" when no language has been saved yet.
		String lang = prefs.getString("lang", "English");
		languageValue.setText(lang);
	}
	
	private void speakTestVoice() {
		try {
			String text = AnnouncerPrefs.getSpeakText(context);
			// The locale comes from the stored "key1" code, which defaults to "eng", and not from
			// the US locale checked in onInit. Pitch and rate default to 1.0, the engine's normal
			// values.
			tts.setLanguage(new Locale(prefs.getString("key1", "eng")));
			tts.setPitch(prefs.getFloat("pitch", 1.0F));
			tts.setSpeechRate(prefs.getFloat("rate", 1.0F));
			// QUEUE_FLUSH drops any speech still queued, so repeated taps restart the sample
			// instead of stacking it. Any exception on this path is only printed.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announce_settings);

		// Set before the helpers below, which pass context to AppUtils, AnnouncerPrefs and
		// resource lookups.
		context = AnnounceSettingsActivity.this;
		bindViews();
		setupAd();
		// Must come before updateSpeedText, which reads prefs and would otherwise find it null.
		initTts();
		updateSpeedText();
		updateModeText();
		tintColorIcons();
		applyStatusBarColor();
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		// context is assigned in onCreate, so the cleanup and the super call below run only after
		// onCreate has reached that line.
		if (context != null) {
			if (tts != null) {
				// stop halts current speech, and shutdown then releases the engine's service
				// binding.
				tts.stop();
				tts.shutdown();
				tts = null;
			}
			downloadLayout = null;
			ttsEnginesLayout = null;
			modeLayout = null;
			infoLayout = null;
			testVoiceButton = null;
			// Dismissing any dialog still showing prevents it from outliving the activity window.
			if (speedDialog != null) {
				speedDialog.dismiss();
				speedDialog = null;
			}
			if (volumeDialog != null) {
				volumeDialog.dismiss();
				volumeDialog = null;
			}
			if (modeDialog != null) {
				modeDialog.dismiss();
				modeDialog = null;
			}
			prefs = null;
			super.onDestroy();
		}
	}
	
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {

			// setLanguage returns an availability code, and only the missing-data and
			// not-supported codes keep the test button untouched.
			int result = tts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.d("TEST", "This Language is not supported");
			} else {
				testVoiceButton.setEnabled(true);
			}

		} else {
			Log.d("TEST", "Initilization Failed!");
		}

	}
	
	@Override
	protected void onResume() {
		// Refreshed on every resume so that a language chosen in SelectLanguageActivity appears on
		// return.
		updateLanguageText();
		super.onResume();
	}
}
