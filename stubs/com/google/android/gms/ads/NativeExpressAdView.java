// Stand-in for Google Mobile Ads (an ad service that can't be reached here): the banner view that
// the layouts hold. No ad loads into it, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here; the SDK requests an ad to fill the view.
     */
    public void loadAd(AdRequest request) {
    }
}
