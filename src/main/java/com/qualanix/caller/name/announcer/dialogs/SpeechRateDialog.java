/*
 * Lets the user choose one of five speech rates, speaks a sample at the chosen rate, and stores
 * the choice in the "SpeakCallerName" shared preferences as a float "rate" and a localized
 * "rateName". The constructor sets the music stream to half its maximum volume after remembering
 * the old level. loadRate then turns the stored choice into one of five flags and starts a
 * TextToSpeech engine. A rate tap sets one flag, and selectRate checks the matching button, sets
 * speechRate and runs a SpeakTask that speaks the preview text. OK saves through saveRate, and the
 * cancel and dismiss listeners both release the engine and restore the volume.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import debug.util.log.DebugLog;

public class SpeechRateDialog extends Dialog implements TextToSpeech.OnInitListener {
    private Activity activity;
    private TextView okButton;
    private TextView cancelButton;
    private RadioButton verySlowButton;
    private RadioButton slowButton;
    private RadioButton normalButton;
    private RadioButton fastButton;
    private RadioButton veryFastButton;
    private TextToSpeech tts;
    /**
     * At most one of these five flags is true. Click handlers set one and clear the other four.
     * selectRate and saveRate test them from verySlow to veryFast.
     */
    private boolean verySlow;
    private boolean slow;
    private boolean normal;
    private boolean fast;
    private boolean veryFast;
    private SharedPreferences prefs;
    /**
     * This is the rate for the next sample. selectRate sets it, and speakSample reads it rather
     * than the stored "rate".
     */
    private float speechRate;
    private SharedPreferences.Editor editor;
    /**
     * Only the latest task is kept. startSpeakTask cancels the previous one before starting
     * another.
     */
    private SpeakTask speakTask;
    private AudioManager audioManager;
    /**
     * Music stream level before the dialog changed it, put back by the cancel and dismiss
     * listeners.
     */
    private int originalVolume;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // Each rate button sets its own flag and clears the other four. selectRate(true)
                // then checks only that button and speaks a sample.
                case R.id.very_slow_radioButton:
                    verySlow = true;
                    slow = false;
                    normal = false;
                    fast = false;
                    veryFast = false;
                    selectRate(true);
                    break;

                case R.id.slow_radioButton:
                    normal = false;
                    slow = true;
                    verySlow = false;
                    fast = false;
                    veryFast = false;
                    selectRate(true);
                    break;

                case R.id.normal_radioButton:
                    verySlow = false;
                    slow = false;
                    normal = true;
                    fast = false;
                    veryFast = false;
                    selectRate(true);
                    break;

                case R.id.fast_radioButton:
                    verySlow = false;
                    slow = false;
                    normal = false;
                    fast = true;
                    veryFast = false;
                    selectRate(true);
                    break;

                case R.id.very_fast_radioButton:
                    verySlow = false;
                    slow = false;
                    normal = false;
                    fast = false;
                    veryFast = true;
                    selectRate(true);
                    break;

                // saveRate runs before dismiss, so the rate is stored before the engine is shut
                // down. Calling dismiss then cancel runs both listeners, and each repeats the same
                // cleanup.
                case R.id.battery_setting_bt_ok:

                    saveRate();
                    dismiss();
                    cancel();
                    break;

                case R.id.battery_setting_bt_cancel:
                    dismiss();
                    cancel();
                    break;
            }
        }
    };

    public SpeechRateDialog(Activity hostActivity, int theme) {
        super(hostActivity, theme);
        activity = hostActivity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.announce_speed_setting);


        // The current level is read before it is changed, so the listeners can restore it. Worked
        // example: with a maximum of 15, the new level is 50*15/100 = 750/100 = 7 by integer
        // division. Flag 0 changes the level without showing volume UI.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 50 * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);

        okButton = findViewById(R.id.battery_setting_bt_ok);
        cancelButton = findViewById(R.id.battery_setting_bt_cancel);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        // The five buttons must be found before loadRate runs, because its selectRate(false) call
        // checks them.
        verySlowButton = findViewById(R.id.very_slow_radioButton);
        slowButton = findViewById(R.id.slow_radioButton);
        normalButton = findViewById(R.id.normal_radioButton);
        fastButton = findViewById(R.id.fast_radioButton);
        veryFastButton = findViewById(R.id.very_fast_radioButton);

        loadRate();
        verySlowButton.setOnClickListener(clickListener);
        slowButton.setOnClickListener(clickListener);
        normalButton.setOnClickListener(clickListener);
        fastButton.setOnClickListener(clickListener);
        veryFastButton.setOnClickListener(clickListener);

        // Cancel and dismiss share the same cleanup: stop and release the engine if it exists,
        // then restore the music volume.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                }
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

    // The delay values are not used; the sample is spoken right away.
    private void startSpeakTaskWithDelay(int first, int second) {
        startSpeakTask();
    }


    /**
     * Checks the button for the set flag and sets speechRate: very slow 0.5, slow 0.75, normal
     * 1.0, fast 1.5, very fast 2.0. With playSample true it also speaks a sample. With no flag set,
     * nothing changes.
     */
    private void selectRate(boolean playSample) {

        // Flags are tested in this fixed order, so the first true flag decides the checked button
        // and the rate.
        if (verySlow) {
            verySlowButton.setChecked(true);
            slowButton.setChecked(false);
            normalButton.setChecked(false);
            fastButton.setChecked(false);
            veryFastButton.setChecked(false);
            speechRate = (float) 0.5;
            // loadRate passes false, so opening the dialog sets the buttons without speaking.
            if (playSample)
                startSpeakTaskWithDelay(200, 200);

        } else if (slow) {
            verySlowButton.setChecked(false);
            slowButton.setChecked(true);
            normalButton.setChecked(false);
            fastButton.setChecked(false);
            veryFastButton.setChecked(false);
            speechRate = (float) 0.75;
            if (playSample)
                startSpeakTaskWithDelay(150, 550);

        } else if (normal) {
            verySlowButton.setChecked(false);
            slowButton.setChecked(false);
            normalButton.setChecked(true);
            fastButton.setChecked(false);
            veryFastButton.setChecked(false);
            speechRate = (float) 1.0;
            if (playSample)
                startSpeakTaskWithDelay(400, 150);

        } else if (fast) {
            verySlowButton.setChecked(false);
            slowButton.setChecked(false);
            normalButton.setChecked(false);
            fastButton.setChecked(true);
            veryFastButton.setChecked(false);
            speechRate = (float) 1.5;
            if (playSample)
                startSpeakTaskWithDelay(100, 100);

        } else if (veryFast) {
            verySlowButton.setChecked(false);
            slowButton.setChecked(false);
            normalButton.setChecked(false);
            fastButton.setChecked(false);
            veryFastButton.setChecked(true);
            speechRate = (float) 2.0;
            if (playSample)
                startSpeakTaskWithDelay(100, 100);
        }
    }


    /**
     * Maps the stored rate name back to a flag with a case-insensitive match against the localized
     * labels. A missing pref falls back to the normal label. A stored name that matches none, such
     * as one saved under another device language, is mapped from the stored rate instead.
     */
    private void loadRate() {

        String verySlowLabel = activity.getResources().getString(R.string.vslow);
        String slowLabel = activity.getResources().getString(R.string.slow);
        String normalLabel = activity.getResources().getString(R.string.normal);
        String fastLabel = activity.getResources().getString(R.string.fast);
        String veryFastLabel = activity.getResources().getString(R.string.vfast);

        // Starts creating the engine used for samples. Initialization completes later in the
        // onInit callback.
        tts = new TextToSpeech(activity, this);
        prefs = activity.getSharedPreferences("SpeakCallerName",
                Context.MODE_PRIVATE);
        String savedRate = String.valueOf(prefs.getString("rateName",
                activity.getResources().getString(R.string.normal)));
        if (savedRate.equalsIgnoreCase(verySlowLabel)) {
            verySlow = true;
            slow = false;
            normal = false;
            fast = false;
            veryFast = false;
        } else if (savedRate.equalsIgnoreCase(slowLabel)) {
            verySlow = false;
            slow = true;
            normal = false;
            fast = false;
            veryFast = false;
        } else if (savedRate.equalsIgnoreCase(normalLabel)) {
            verySlow = false;
            slow = false;
            normal = true;
            fast = false;
            veryFast = false;
        } else if (savedRate.equalsIgnoreCase(fastLabel)) {
            verySlow = false;
            slow = false;
            normal = false;
            fast = true;
            veryFast = false;
        } else if (savedRate.equalsIgnoreCase(veryFastLabel)) {
            verySlow = false;
            slow = false;
            normal = false;
            fast = false;
            veryFast = true;
        } else {
            // Worked example: a stored rate of 0.75 sets only slow. A value such as 1.25 sets no
            // flag, so selectRate checks no button and speechRate stays at its default 0.
            float savedValue = prefs.getFloat("rate", 1.0f);
            verySlow = savedValue == 0.5f;
            slow = savedValue == 0.75f;
            normal = savedValue == 1.0f;
            fast = savedValue == 1.5f;
            veryFast = savedValue == 2.0f;
        }
        selectRate(false);
    }

    /**
     * Stores the flagged rate both as its float and as its current localized label, so loadRate
     * can match either one. With no flag set, it returns before commit and writes nothing. commit
     * writes synchronously.
     */
    private void saveRate() {
        editor = prefs.edit();
        if (verySlow) {
            DebugLog.log("*** isVerySlow ***");
            editor.putFloat("rate", (float) 0.5);
            editor.putString("rateName", activity.getResources().getString(
                    R.string.vslow));
        } else if (slow) {
            DebugLog.log("*** isSlow ***");
            editor.putFloat("rate", (float) 0.75);
            editor.putString("rateName", activity.getResources().getString(
                    R.string.slow));
        } else if (normal) {
            DebugLog.log("*** isNormal ***");
            speechRate = (float) 1.0;
            editor.putFloat("rate", (float) 1.0);
            editor.putString("rateName", activity.getResources().getString(
                    R.string.normal));
        } else if (fast) {
            DebugLog.log("*** isFast ***");
            speechRate = (float) 1.5;
            editor.putFloat("rate", (float) 1.5);
            editor.putString("rateName", activity.getResources().getString(
                    R.string.fast));
        } else if (veryFast) {
            DebugLog.log("*** isVeryFast ***");
            speechRate = (float) 2.0;
            editor.putFloat("rate", (float) 2.0);
            editor.putString("rateName", activity.getResources().getString(
                    R.string.vfast));
        } else {
            return;
        }
        editor.commit();
    }

    /**
     * Replaces any earlier task so only the newest selection starts speaking.
     */
    private void startSpeakTask() {
        if (speakTask != null) {
            speakTask.cancel(true);
            speakTask = null;
        }
        speakTask = new SpeakTask();
        speakTask.execute();
    }

    /**
     * Speaks the preview text at speechRate and at the stored "pitch", which defaults to 1.0. It
     * does nothing while tts or prefs is null. Exceptions are caught and logged, so none escapes
     * SpeakTask's background thread.
     */
    public void speakSample() {
        try {
            if (tts != null && prefs != null) {
                float rate = speechRate;
                float pitch = prefs.getFloat("pitch", (float) 1.0);
                DebugLog.log("KEY_RATE ==>" + rate);
                DebugLog.log("KEY_PITCH ==>" + pitch);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        "utteranceID");
                String previewText = AnnouncerPrefs.getPreviewText(activity);
                tts.setSpeechRate(rate);
                tts.setPitch(pitch);
                // QUEUE_FLUSH drops anything still being spoken, so quick successive taps play
                // only the last sample.
                tts.speak(previewText, TextToSpeech.QUEUE_FLUSH, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("speakOut err==>" + Log.getStackTraceString(e));
        }
    }


    /**
     * Runs when the engine has finished starting. The language code comes from "key1" and defaults
     * to "eng". Any availability result other than LANG_AVAILABLE, including country-level
     * matches, opens the voice-data installer before setLanguage is called.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                Locale loc = new Locale(prefs.getString("key1", "eng"));
                int availability = tts.isLanguageAvailable(loc) ;
                // The first install intent is started for a language the engine lacks.
                if (availability != TextToSpeech.LANG_AVAILABLE) {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    ArrayList<String> languages = new ArrayList<String>();
                    languages.add(prefs.getString("key1", "eng"));
                    installIntent.putStringArrayListExtra("checkVoiceDataFor",
                            languages);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(installIntent);
                }
                int result = tts.setLanguage(loc);
                if (result != TextToSpeech.LANG_MISSING_DATA
                        && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                    Intent installIntent1 = new Intent();
                    installIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent1.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                }
            } catch (Exception er) {
                er.printStackTrace();
                Log.d("TEST", "Text-To-Speech er->" + er.getLocalizedMessage());
            }
        } else if (status == TextToSpeech.ERROR) {
            Log.d("TEST", "Unable to initialize Text-To-Speech engine");
        }
    }

    /**
     * Calls speakSample on a background thread. It returns nothing and has no progress or
     * completion step.
     */
    class SpeakTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            speakSample();
            return null;
        }
    }

}
