/*
 * Shows the device's text-to-speech locales in a list, speaks a preview when one is tapped, and on
 * save stores the matched language codes in the "SpeakCallerName" preferences. onCreate calls
 * setupViews, which records the music volume, starts the speech engine with this activity as its
 * init listener and shows a spinner; onInit later fills the list and hides the spinner. A tap goes
 * through onItemClick into applyLanguage without storing anything. Save goes through
 * saveSelection, which stops CallServices, calls applyLanguage with storing on, and commits the
 * row position. onDestroy puts back the recorded volume and shuts the engine down.
 */
package com.qualanix.caller.name.announcer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.service.CallServices;
import com.qualanix.caller.name.announcer.util.FancyButton;

import debug.util.log.DebugLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own engine init listener and list click listener, so one instance owns the engine,
 * the preference editor and the tap state that saveSelection later reads.
 */
public class SelectLanguageActivity extends Activity implements TextToSpeech.OnInitListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	/**
	 * Visible from the end of setupViews until onInit has set the adapter, so it covers the wait
	 * for the speech engine to become ready.
	 */
	private ProgressBar progressBar;
	/**
	 * Filled in step with localeNames in onInit, so index i in both lists refers to the same
	 * engine-supported locale.
	 */
	private ArrayList<Locale> localeList = new ArrayList<>();
	/**
	 * Display names in the device's default language; this list backs the adapter, so a row's text
	 * is exactly the string applyLanguage later matches against.
	 */
	private ArrayList<String> localeNames = new ArrayList<>();
	private ListView languageList;
	/**
	 * Opened once in setupViews; every preference read and write in this class goes to the
	 * "SpeakCallerName" file.
	 */
	private SharedPreferences prefs;
	/**
	 * Reassigned from prefs.edit() before each batch of writes rather than kept open; each batch
	 * ends in commit, which writes synchronously and whose boolean result is ignored.
	 */
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Null until a row is tapped; saveSelection skips applyLanguage while it is null, so saving
	 * without a tap keeps the stored language.
	 */
	private String selectedItem;
	/**
	 * Defaults to 0, so saving without a tap still writes 0 under "spiner".
	 */
	private int selectedPosition;
	private FancyButton languageButton;
	/**
	 * Music-stream volume read in setupViews before any preview changes it; onDestroy writes it
	 * back.
	 */
	private int originalVolume;
	private AudioManager audioManager;
	private TextToSpeech textToSpeech;

	/**
	 * Builds a locale with an empty language and the given string as its country, and returns that
	 * country's display name in the default language; onInit calls it only inside a log line.
	 */
	private String getCountryName(String countryCode) {
		return new Locale("", countryCode).getDisplayCountry();
	}

	/**
	 * Wires the views and listeners and starts the engine; it must run after setContentView, since
	 * every findViewById here looks in that layout.
	 */
	private void setupViews() {

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Read before anything can call applyLanguage, which overwrites the music volume; read any
		// later, onDestroy would restore the preview level instead of the user's own.
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// The second argument makes this activity's onInit the completion callback; until it fires
		// the list has no adapter, and the views onInit touches are assigned below in this same
		// call.
		textToSpeech = new TextToSpeech(this, this);
		progressBar = findViewById(R.id.progressbar);
		languageList = findViewById(R.id.language_listview);
		// Private-mode file; the keys "lang", "key1", "key2", "rate", "spiner" and "first_time"
		// used in this class all live here.
		prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
		languageButton = findViewById(R.id.language_textview);

		languageList.setOnItemClickListener(this);
		// Shows the last saved name, or "English" when none is stored; the label changes on each
		// tap but only reaches preferences on save.
		languageButton.setText(prefs.getString("lang", "English"));

		// The back arrow finishes without saving, so preferences keep their last stored values
		// even if the label shows a tapped row.
		findViewById(R.id.cancel_action_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Stores first, then finishes; finish leads to onDestroy, which stops the engine and
		// restores the volume.
		findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				saveSelection();
				finish();


			}
		});
		// Hidden again at the end of onInit once the adapter is set.
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Persists the row last tapped, announces it in the newly stored language, and marks the first
	 * run as done. With no row tapped the stored language stays.
	 */
	private void saveSelection() {

		DebugLog.log("itemValue==>" + selectedItem);

		// The service is stopped before any preference changes; nothing in this class starts it
		// again.
		stopService(new Intent(SelectLanguageActivity.this, CallServices.class));
		// Passing true makes the matching block in applyLanguage write key1, key2 and lang, then
		// announce using the new key1.
		if (selectedItem != null)
			applyLanguage(selectedItem, true);
		// Runs even when no block in applyLanguage matched, so "spiner" can hold a row whose
		// language was not stored.
		prefsEditor = prefs.edit();
		prefsEditor.putInt("spiner", selectedPosition);
		prefsEditor.putBoolean("first_time", false);
		prefsEditor.commit();
	}

	/**
	 * Matches the display name against the supported languages, stores the match when
	 * isSelected is set, and announces the choice with the stored language.
	 */
	protected void applyLanguage(String selectedLanguage, boolean isSelected) {

		// Forces the music stream to half its range so previews are audible. Flags 0 shows no
		// volume panel. onDestroy puts back originalVolume.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 50 * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
		// Worked example for the volume set above: a stream maximum of 15 gives 50 * 15 / 100 =
		// 750 / 100 = 7 after integer division. The change happens on every call, before any match
		// and even when none is found.
		Locale lang;
		// Log only; the checks below do not use this value.
		DebugLog.log("Lan==>" + new Locale("hin").getDisplayLanguage() + "  check==>" + selectedLanguage);
		// Each check builds a Locale from a three-letter code and asks whether the row text
		// contains that code's name in the device's default language. For example, if a row reads
		// "French (France)" and "fra" displays as "French", the fra block runs. The stored "lang"
		// is a fixed English word, not the text matched here.
		if (selectedLanguage.contains(new Locale("afr").getDisplayLanguage())) {
			// Only a save writes; a preview leaves all three keys untouched.
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "afr");
				prefsEditor.putString("key2", "AFR");
				prefsEditor.putString("lang", "Afrikaans");
				prefsEditor.commit();
			}

			// Read back after the commit: on save this is the code just written, on a preview it
			// is the previously saved code, or "eng" when nothing was ever saved. A preview
			// therefore speaks in the saved language, not the tapped one.
			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			// Rate comes from "rate", defaulting to 1.0, normal speed, when the key is absent.
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			// QUEUE_FLUSH drops any utterance still playing, so quick successive taps leave only
			// the last announcement audible.
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		// The checks are separate ifs, not else-ifs: a row whose text contains two of these names
		// runs both blocks. On save the later block's keys overwrite the earlier ones, and its
		// speak call flushes the earlier announcement.
		if (selectedLanguage.contains(new Locale("ara").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "ara");
				prefsEditor.putString("key2", "ARA");
				prefsEditor.putString("lang", "Arabic");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("bel").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "bel");
				prefsEditor.putString("key2", "BEL");
				prefsEditor.putString("lang", "Belarusian");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("ben").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "ben");
				prefsEditor.putString("key2", "BEN");
				prefsEditor.putString("lang", "Bengali");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("bul").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "bul");
				prefsEditor.putString("key2", "BUL");
				prefsEditor.putString("lang", "Bulgarian");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		// key2 is written as given in each block and is not always key1 in upper case; here zho
		// pairs with CHI, and nld with NED, rus with PYC and spa with ESP differ likewise.
		if (selectedLanguage.contains(new Locale("zho").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "zho");
				prefsEditor.putString("key2", "CHI");
				prefsEditor.putString("lang", "Chinese");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("hrv").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "hrv");
				prefsEditor.putString("key2", "HRV");
				prefsEditor.putString("lang", "Croatian");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("nld").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "nld");
				prefsEditor.putString("key2", "NED");
				prefsEditor.putString("lang", "Dutch");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		// "eng" is also the code every block falls back to when key1 has never been stored.
		if (selectedLanguage.contains(new Locale("eng").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "eng");
				prefsEditor.putString("key2", "ENG");
				prefsEditor.putString("lang", "English");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("fil").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "fil");
				prefsEditor.putString("key2", "FIL");
				prefsEditor.putString("lang", "Filipino");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("fra").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "fra");
				prefsEditor.putString("key2", "FRA");
				prefsEditor.putString("lang", "French");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("kat").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "kat");
				prefsEditor.putString("key2", "KAT");
				prefsEditor.putString("lang", "Georgian");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("deu").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "deu");
				prefsEditor.putString("key2", "DEU");
				prefsEditor.putString("lang", "German");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("ell").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "ell");
				prefsEditor.putString("key2", "ELL");
				prefsEditor.putString("lang", "Greek");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("heb").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "heb");
				prefsEditor.putString("key2", "HEB");
				prefsEditor.putString("lang", "Hebrew");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		// Same as the other blocks apart from the extra log line on save.
		if (selectedLanguage.contains(new Locale("hin").getDisplayLanguage())) {
			if (isSelected) {
				DebugLog.log("Hindi Save");
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "hin");
				prefsEditor.putString("key2", "HIN");
				prefsEditor.putString("lang", "Hindi");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("ind").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "ind");
				prefsEditor.putString("key2", "IND");
				prefsEditor.putString("lang", "Indonesian");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("ita").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "ita");
				prefsEditor.putString("key2", "ITA");
				prefsEditor.putString("lang", "Italian");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("gle").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "gle");
				prefsEditor.putString("key2", "GLE");
				prefsEditor.putString("lang", "Irish");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("jpn").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "jpn");
				prefsEditor.putString("key2", "JPN");
				prefsEditor.putString("lang", "Japanese");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("kor").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "kor");
				prefsEditor.putString("key2", "KOR");
				prefsEditor.putString("lang", "Korean");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("lit").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "lit");
				prefsEditor.putString("key2", "LIT");
				prefsEditor.putString("lang", "Lithuanian");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("mkd").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "mkd");
				prefsEditor.putString("key2", "MKD");
				prefsEditor.putString("lang", "Macedonian");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("msa").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "msa");
				prefsEditor.putString("key2", "MSA");
				prefsEditor.putString("lang", "Malay");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("mya").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "mya");
				prefsEditor.putString("key2", "MYA");
				prefsEditor.putString("lang", "Burmese");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("nep").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "nep");
				prefsEditor.putString("key2", "NEP");
				prefsEditor.putString("lang", "Nepali");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("nob").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "nob");
				prefsEditor.putString("key2", "nob");
				prefsEditor.putString("lang", "Norwegian");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("fas").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "fas");
				prefsEditor.putString("key2", "FAS");
				prefsEditor.putString("lang", "Persian");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("pol").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "pol");
				prefsEditor.putString("key2", "POL");
				prefsEditor.putString("lang", "Polish");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("por").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "por");
				prefsEditor.putString("key2", "POR");
				prefsEditor.putString("lang", "Portuguese");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("rus").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "rus");
				prefsEditor.putString("key2", "PYC");
				prefsEditor.putString("lang", "Russian");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("spa").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "spa");
				prefsEditor.putString("key2", "ESP");
				prefsEditor.putString("lang", "Spanish");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("srp").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "srp");
				prefsEditor.putString("key2", "SRP");
				prefsEditor.putString("lang", "Serbian");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("sin").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "sin");
				prefsEditor.putString("key2", "SIN");
				prefsEditor.putString("lang", "Sinhala");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("slk").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "slk");
				prefsEditor.putString("key2", "SLK");
				prefsEditor.putString("lang", "Slovak");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("slv").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "slv");
				prefsEditor.putString("key2", "SLV");
				prefsEditor.putString("lang", "Slovene");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("swa").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "swa");
				prefsEditor.putString("key2", "SWA");
				prefsEditor.putString("lang", "Swahili");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("tha").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "tha");
				prefsEditor.putString("key2", "THA");
				prefsEditor.putString("lang", "Thai");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("tur").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "tur");
				prefsEditor.putString("key2", "TUR");
				prefsEditor.putString("lang", "Turkish");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		if (selectedLanguage.contains(new Locale("urd").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "urd");
				prefsEditor.putString("key2", "URD");
				prefsEditor.putString("lang", "Urdu");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);
		}
		// Last check; when no name matched, the method returns having changed only the volume,
		// with nothing stored or spoken.
		if (selectedLanguage.contains(new Locale("vie").getDisplayLanguage())) {
			if (isSelected) {
				prefsEditor = prefs.edit();
				prefsEditor.putString("key1", "vie");
				prefsEditor.putString("key2", "VIE");
				prefsEditor.putString("lang", "Vietnamese");
				prefsEditor.commit();
			}

			lang = new Locale(prefs.getString("key1", "eng"));
			textToSpeech.setLanguage(lang);
			textToSpeech.setSpeechRate(prefs.getFloat("rate", 1f));
			textToSpeech.speak(getResources().getString(R.string.you_have_selected) + " " + selectedLanguage, TextToSpeech.QUEUE_FLUSH, null);

		}
	}

	/**
	 * Defers to the default, which finishes the activity like the back arrow, so nothing is saved.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupViews, whose findViewById calls look up views in it.
		setContentView(R.layout.activity_select_language);

		setupViews();


	}

	@Override
	protected void onDestroy() {
		// Restores the level read in setupViews whether or not a preview ran, so a volume change
		// made by other means while this screen was open is also undone.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
		// stop halts any announcement in progress, including one begun by save just before finish;
		// shutdown then releases the engine.
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}

		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		// Walks every locale the platform knows and keeps those the engine accepts, so the list
		// content depends on the installed speech engine, not on a fixed set.
		final Locale[] locales = Locale.getAvailableLocales();

		for (Locale loc : locales) {
			// An exact comparison: LANG_AVAILABLE and LANG_COUNTRY_VAR_AVAILABLE results are
			// excluded as well, so a locale supported only at language level or only with a
			// variant gets no row.
			if (textToSpeech.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
				DebugLog.log("LOCALES==>" + loc.getLanguage() + " === " + this.getCountryName(loc.getLanguage()) + " [" + loc.getDisplayName() + "]");
				localeList.add(loc);
				localeNames.add(loc.getDisplayName());
			}
		}
		// The adapter wraps localeNames directly, so a row's position is also its index into both
		// lists, and onItemClick stores that position as selectedPosition.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.language_item, localeNames);
		languageList.setAdapter(adapter);
		// Hides the spinner shown at the end of setupViews.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Records the tapped row for a later save, then previews it; the label changes now, but
		// nothing reaches preferences until save.
		selectedPosition = position;
		// The adapter holds Strings, so toString returns the display name taken from localeNames.
		selectedItem = parent.getItemAtPosition(position).toString();

		DebugLog.log("itemValue==>" + selectedItem);
		languageButton.setText(selectedItem);
		// false means preview only; applyLanguage then speaks with the saved language rather than
		// storing this one.
		applyLanguage(selectedItem, false);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
