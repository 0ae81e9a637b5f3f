/*
 * Lets the user unlock ad removal by watching rewarded video ads, tracking progress as a
 * percentage stored through AnnouncerPrefs coins. onCreate resets that value to 0, draws the
 * screen and starts loading an ad. The watch button shows the loaded ad, or starts a new load and
 * shows a toast. Each reward adds 25 to the stored value, and closing the ad reloads one and
 * redraws the screen from prefs. At exactly 100, the remove button saves the ads-removed flag and
 * sends a broadcast.
 */
package com.qualanix.caller.name.announcer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;
import com.qualanix.caller.name.announcer.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RemoveAdsActivity extends AppCompatActivity {

    /**
     * Replaced with a fresh instance on every loadRewardedAd call.
     */
    private RewardedVideoAd rewardedAd;
    private Context context;
    /**
     * Cached copy of the stored value, refreshed only in setupViews; the click listeners test this
     * field, so it lags the prefs until the next redraw.
     */
    private int coins;
    private TextView percentageView;
    private TextView percentageCoinView;
    private TextView watchAdsView;
    private TextView removeAdsView;

    /**
     * Shows the ad only when there is a context, a network and a loaded ad; any other case starts
     * a new load and asks the user to retry.
     */
    private void showRewardedAd() {
        if (context != null && AppUtils.isNetworkAvailable(context) && rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            loadRewardedAd();
            AppUtils.showToast(context, "Ads not loaded yet please try after sometime!!!");
        }
    }

    private void loadRewardedAd() {
        if (context != null) {
            // The instance is fetched and loadAd is called before the listener is attached below.
            rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                    new AdRequest.Builder().build());
            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Log.d("TEST", "onRewardedVideoAdLeftApplication");
                }

                @Override
                public void onRewardedVideoCompleted() {
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Writes to prefs only; the coins field and the screen catch up when the ad
                    // closes and setupViews runs again.
                    Log.d("TEST", "onRewarded");
                    // each watched ad adds 25 percent towards removing ads
                    AnnouncerPrefs.setCoins(context, AnnouncerPrefs.getCoins(context) + 25);
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Loads the next ad for another watch, then redraws so the new total and
                    // button colours show.
                    loadRewardedAd();
                    setupViews();
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    Log.d("TEST", "onRewardedVideoAdFailedToLoad");
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.d("TEST", "onRewardedVideoAdLoaded");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Log.d("TEST", "onRewardedVideoAdOpened");
                }

                @Override
                public void onRewardedVideoStarted() {
                    Log.d("TEST", "onRewardedVideoStarted");
                }

            });
        }
    }

    private void setupViews() {
        percentageView = findViewById(R.id.percentage_tv);
        percentageCoinView = findViewById(R.id.percentage_coin_tv);
        watchAdsView = findViewById(R.id.watch_ads_tv);
        removeAdsView = findViewById(R.id.remove_ads_tv);

        coins = AnnouncerPrefs.getCoins(context);

        // Only an exact 100 highlights the remove button; for example 75 keeps the watch button
        // highlighted.
        if (coins == 100) {
            removeAdsView.setBackgroundColor(getResources().getColor(R.color.remove_ads_button_color));
            watchAdsView.setBackgroundColor(getResources().getColor(R.color.remove_ads_button_disable_color));
        } else {
            watchAdsView.setBackgroundColor(getResources().getColor(R.color.remove_ads_button_color));
            removeAdsView.setBackgroundColor(getResources().getColor(R.color.remove_ads_button_disable_color));
        }
        // Shows text such as "50%"; the concatenation already yields a String.
        percentageView.setText(String.valueOf(coins + "%"));
        percentageCoinView.setText(String.valueOf(coins));

        // Listeners are attached again on every redraw, replacing the earlier ones.
        watchAdsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once coins reach 100, taps on the watch button do nothing.
                if (coins < 100) {
                    showRewardedAd();
                }
            }
        });

        removeAdsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isAdsRemoved check makes repeat taps no-ops after the first successful
                // removal.
                if (coins == 100 && !AnnouncerPrefs.isAdsRemoved(RemoveAdsActivity.this)) {
                    AnnouncerPrefs.setAdsRemoved(RemoveAdsActivity.this, true);
                    sendBroadcast(new Intent("android.action.ACTION_REMOVE_ADS_PURCHASED"));
                    AppUtils.showToast(context, "Removed ads successfull!!!");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        context = RemoveAdsActivity.this;
        // Progress starts from 0 each time this activity is created, so rewards from earlier
        // visits are discarded.
        AnnouncerPrefs.setCoins(context, 0);
        setupViews();
        // Views are set up before the first load, so the screen shows 0% while the ad loads.
        loadRewardedAd();
    }

    @Override
    protected void onDestroy() {
        if (context != null) {
            super.onDestroy();
        }
    }
}
