/*
 * Speaks the caller name from CallReceiver.callerName through TextToSpeech, repeating it a
 * configured number of times. onCreate reads the timing and text preferences, saves the
 * music-stream volume and creates the engine. onInit checks the language and, if the announcer is
 * on, posts message 1 after initialDelay. The handler runs a SpeakTask, which raises the stream
 * volume, speaks and attaches a progress listener. Its onDone either stops the service and
 * restores the volume, or waits delayMillis on a new thread and posts message 1 again, and
 * onDestroy ends the cycle by removing pending messages and nulling the handler.
 */
package com.qualanix.caller.name.announcer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.qualanix.caller.name.announcer.listener.CallReceiver;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;

import debug.util.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CallServices extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    private TextToSpeech tts;
    /**
     * Number of the utterance being spoken, starting at 1; onDone compares it with repeatCount.
     */
    private int repeatCounter = 1;
    /**
     * Replaced in onCreate by the initial_second_call preference; it is waited before every
     * announcement, repeats included.
     */
    private int initialDelay = 2000;
    /**
     * Music-stream volume captured in onCreate and restored after the last announcement, or when
     * an unknown caller is not announced.
     */
    private int originalVolume;
    private AudioManager audioManager;
    private Context context;
    private SharedPreferences prefs;
    private int delayMillis;
    private String preText;
    private String postText;
    private String unknownText;
    private boolean announceUnknown;
    private int repeatCount;


    /**
     * Created while the service is constructed on the main thread, so messages are handled there.
     * It is volatile so the sleeping repeat thread sees the null that onDestroy sets.
     */
    private volatile Handler repeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dropping any other pending message 1 keeps two scheduled repeats from both speaking.
            CallServices.this.repeatHandler.removeMessages(1);
            DebugLog.log("###  repeatHandler");
            // Announcements use execute(), which runs on AsyncTask's default serial executor.
            new SpeakTask().execute();
        }
    };

    private void setUtteranceListener() {
        // A progress listener is attached only above API 15, so repeats and stopping driven by
        // onDone happen only there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onDone(String utteranceId) {
                    DebugLog.log("### onDone count==>" + repeatCounter + " repeatAnnouncement==>" + repeatCount);

                    // With repeatCount 2 and the defaults, the first onDone finds counter 1,
                    // raises it to 2 and schedules a repeat after a 2000 ms sleep plus a 2000 ms
                    // delay. The second onDone finds 2, stops the service and restores the volume.
                    if (repeatCounter == repeatCount) {
                        CallServices.this.context.stopService(new Intent(CallServices.this.context, CallServices.class));
                        CallServices.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

                    } else {
                        repeatCounter++;
                        // Sleeping on a separate thread keeps the engine's callback from blocking
                        // for delayMillis.
                        new Thread() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(CallServices.this.delayMillis);

                                    // Checked again after the sleep, so a switched-off announcer
                                    // or a destroyed service (null handler) schedules nothing
                                    // more.
                                    if ((CallServices.this.context != null) &&
                                            (AnnouncerPrefs.isCallAnnouncerOn(CallServices.this.context)) &&
                                            (CallServices.this.repeatHandler != null)) {
                                        DebugLog.log("### RepeatAnnounce ***");
                                        CallServices.this.repeatHandler.sendEmptyMessageDelayed(1, initialDelay);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }

                @Override
                public void onError(String utteranceId) {

                }

                @Override
                public void onStart(String utteranceId) {

                }
            });
        }
    }

    public void speakCallerName() {
        try {
            // Reads the static name on each call, so a repeat speaks whatever the receiver last
            // stored.
            String callerName = CallReceiver.callerName;
            // The preference is a percentage: of the music stream's range for its index and, divided
            // by 100, the utterance volume; 70 gives 0.7.
            volumeLevel = AnnouncerPrefs.getVolume(this);
            float volume = ((float) volumeLevel) / 100f;
            DebugLog.log("### volume-->" + volume);

            DebugLog.log("### speakOut-->" + callerName);
            // The keys are the engine's utterance-id and volume parameters; the id is what lets
            // the progress listener report this utterance.
            HashMap<String, String> ttsParams = new HashMap();
            ttsParams.put("utteranceId", "utteranceID");
            ttsParams.put("volume", String.valueOf(volume));
            // A preference of 70 with a stream maximum of 15 gives 70 * 15 / 100 = 10 by integer
            // division.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
            DebugLog.log("### Announce_unknow_pref_switch_sms-->" + announceUnknown);
            // Matches, ignoring case, the placeholder that CallReceiver substitutes for a missing
            // number.
            if (callerName.equalsIgnoreCase("Unknown")) {
                if (announceUnknown == true) {
                    // Language, rate and pitch are reapplied from preferences before every
                    // utterance, and QUEUE_FLUSH drops anything still queued.
                    tts.setLanguage(new Locale(prefs.getString("key1", "eng")));
                    tts.setSpeechRate(prefs.getFloat("rate", 1.0f));
                    tts.setPitch(prefs.getFloat("pitch", 1.0f));
                    tts.speak(preText + unknownText + postText, TextToSpeech.QUEUE_FLUSH, ttsParams);
                } else {
                    // Nothing is spoken, so no onDone comes: the volume is restored and the service
                    // stops here.
                    CallServices.this.context.stopService(new Intent(CallServices.this.context, CallServices.class));
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                }
            } else {
                tts.setLanguage(new Locale(prefs.getString("key1", "eng")));
                tts.setSpeechRate(prefs.getFloat("rate", 1.0f));
                tts.setPitch(prefs.getFloat("pitch", 1.0f));
                tts.speak(preText + callerName + postText, TextToSpeech.QUEUE_FLUSH, ttsParams);
            }

        } catch (Exception e) {
            // The exception is only logged, so no utterance starts and no onDone follows for this
            // attempt.
            e.printStackTrace();
            DebugLog.log("### speakOut err-->" + Log.getStackTraceString(e));
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        context = this;
        DebugLog.log("### CallServices onCreate ");
        // The engine initialises asynchronously and reports to onInit; no announcement is
        // scheduled before then.
        tts = new TextToSpeech(this, this);
        prefs = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // The defaults are 2000 ms between repeats, 2 announcements and 2000 ms before each one.
        delayMillis = prefs.getInt("DelayInMilliSeconds_call", 2000);
        repeatCount = prefs.getInt("RepeatSpeakCount_call", 2);
        initialDelay = prefs.getInt("initial_second_call", 2000);

        announceUnknown = AnnouncerPrefs.isAnnounceUnknownEnabled(context);
        preText = AnnouncerPrefs.getCallPrefix(context);
        postText = AnnouncerPrefs.getCallSuffix(context);
        unknownText = AnnouncerPrefs.getUnknownCallerText(context);

        DebugLog.log("### repeatAnnouncement==>" + repeatCount);
        DebugLog.log("### call pre==>" + preText + " Post==>" + postText);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        DebugLog.log("audioVolume==>" + originalVolume);
    }

    @Override
    public void onDestroy() {
        // Removing message 1 and nulling the handler cancels a scheduled announcement and makes a
        // sleeping repeat thread give up.
        if (this.repeatHandler != null) {
            this.repeatHandler.removeMessages(1);
            this.repeatHandler = null;
        }
        if (this.tts != null) {
            // stop interrupts speech in progress, and shutdown releases the engine.
            this.tts.stop();
            this.tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {

        switch (status) {
            case TextToSpeech.SUCCESS:
                try {
                    Locale locale = new Locale(prefs.getString("key1", "eng"));
                    // When the chosen language is not reported as available, the engine's
                    // install-data activity is opened. A service has no task of its own, so the
                    // intent needs FLAG_ACTIVITY_NEW_TASK.
                    if (tts.isLanguageAvailable(locale) != TextToSpeech.LANG_AVAILABLE) {
                        Intent installTTSIntent = new Intent();
                        installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        ArrayList<String> languages = new ArrayList();
                        languages.add(prefs.getString("key1", "eng"));
                        installTTSIntent.putStringArrayListExtra("checkVoiceDataFor", languages);
                        installTTSIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(installTTSIntent);
                    }

                    int result = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? this.tts.setLanguage(locale) : this.tts.setLanguage(locale);

                    // The first announcement is scheduled only when the language could be set and
                    // the announcer preference is on.
                    if ((result != TextToSpeech.LANG_MISSING_DATA) && (result != TextToSpeech.LANG_NOT_SUPPORTED)) {

                        DebugLog.log("### isCallAnnouncerOn==>" + AnnouncerPrefs.isCallAnnouncerOn(context));
                        if ((context != null) &&
                                (AnnouncerPrefs.isCallAnnouncerOn(context)) &&
                                (repeatHandler != null)) {
                            this.repeatHandler.sendEmptyMessageDelayed(1, initialDelay);
                        }

                        Intent installIntent = new Intent();
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.log("### Text-To-Speech er->" + e.getLocalizedMessage());
                    return;
                }
            // A failed engine only logs, and nothing is scheduled.
            case TextToSpeech.ERROR:
                DebugLog.log("### Unable to initialize Text-To-Speech engine");
                return;
            default:
                return;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first announcement waits for the engine: onInit schedules it. START_STICKY: if the system kills the service, it is recreated later with a null intent.
        return START_STICKY;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        stopSelf();
    }

    /**
     * The volume preference in percent, as last read by speakCallerName.
     */
    int volumeLevel = 0;

    class SpeakTask extends AsyncTask<Void, Void, Void> {
        SpeakTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            DebugLog.log("#### CallServices doInBackground==>");
            speakCallerName();
            setUtteranceListener();
            return null;
        }
    }
}
