/*
 * Extends the platform Button without changing its behaviour. The two constructors let it be
 * created from code and through XML inflation, which passes the attribute set.
 */
package com.qualanix.caller.name.announcer.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button view, as the layouts hold it: it takes text and clicks and can be enabled or
 * disabled.
 */
public class FancyButton extends Button {

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
