// Stand-in for Google Mobile Ads (an ad service that can't be reached here): a request that no
// server answers.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
