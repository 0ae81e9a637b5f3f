/*
 * Shows a splash screen, starts loading an interstitial ad and makes sure the contacts, camera and
 * phone-state permissions are granted before moving on. Once the permissions are in place, or
 * straight away on devices below API 23, a message with what 1 is posted with a 2-second delay.
 * When that message arrives, the loaded ad is shown if the device is online; otherwise
 * MainActivity is opened directly. Closing the ad also opens MainActivity. The activity finishes
 * itself when it navigates or when any of the permissions is refused.
 */
package com.qualanix.caller.name.announcer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {

    InterstitialAd interstitialAd;

    private Context context;

    /**
     * A Handler built without a Looper binds to the thread that creates it, which is the main
     * thread here. Only message 1 is acted on, and pending copies are removed first so that a
     * second scheduleNavigation call cannot navigate twice.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handler.removeMessages(1);
                    showAdThenNavigate();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Runtime permissions exist only from API 23 (M). Older devices granted them at install time,
     * so the delay can start at once.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions();
        } else {
            scheduleNavigation();
        }
    }

    private void requestRuntimePermissions() {
        // If any one of the three permissions is missing, all three are requested together under
        // code 100. The answer arrives asynchronously in onRequestPermissionsResult, so navigation
        // is scheduled there rather than here.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS", "android.permission.CAMERA", "android.permission.READ_PHONE_STATE"}, 100);
        } else {
            scheduleNavigation();
        }
    }

    /**
     * The ad starts loading in onCreate, before the permission check, so it can load during the
     * permission dialog and the 2-second delay. The listener only moves on after the ad is closed.
     * A failed load just logs, because showAdThenNavigate falls back to direct navigation when
     * isLoaded is false.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startMainActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("TEST","onAdFailedToLoad");
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("TEST","onAdLoaded");
            }
        });
    }

    private void scheduleNavigation() {
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * When the ad is shown, navigation waits for onAdClosed in the listener. If the device is
     * offline, the ad is null or it has not loaded yet, MainActivity opens immediately.
     */
    public void showAdThenNavigate() {
        boolean isInternetOn = AppUtils.isOnline(this);

        if (isInternetOn && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.context = this;
        loadInterstitialAd();
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        // Removing pending message 1 keeps the delayed navigation from firing after the activity
        // is gone.
        if (context != null) {
            if (handler != null) {
                handler.removeMessages(1);
                handler = null;
            }
            super.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grantResults entries follow the order of the request array: contacts, camera, phone
        // state. An empty result, as from an interrupted request, changes nothing.
        if (requestCode == 100 && grantResults.length > 0) {
            boolean contactsGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean cameraGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean phoneStateGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            if (contactsGranted && cameraGranted && phoneStateGranted) {
                scheduleNavigation();
            } else {
                finish();
            }
        }
    }
}
