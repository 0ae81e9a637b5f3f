/*
 * Makes a stretch of text clickable and forwards each click to the listener given at construction.
 * The clicked view is not passed on, so a listener learns only that its own link was clicked.
 */
package com.qualanix.caller.name.announcer.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link inside a text, handing its click to a listener.
 */
public class ClickableLinkSpan extends ClickableSpan {

    public interface LinkClickListener {
        void onLinkClicked();
    }

    private final LinkClickListener linkClickListener;

    public ClickableLinkSpan(LinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }

    @Override
    public void onClick(View widget) {
        linkClickListener.onLinkClicked();
    }
}
