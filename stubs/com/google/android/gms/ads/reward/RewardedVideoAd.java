// Stand-in for Google Mobile Ads (an ad service that can't be reached here): no rewarded video
// ever loads, so isLoaded() is false and show() shows nothing.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void loadAd(String adUnitId, AdRequest request) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        // Kept but never called; the SDK reports to it.
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
