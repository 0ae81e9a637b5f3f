// Stand-in for Google Mobile Ads (an ad service that can't be reached here): the ad calls none of
// these; only a test's own call does.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
