/*
 * Welcome screen shown on first launch. onCreate reads a first-launch preference; returning users
 * are forwarded to SplashActivity at once. New users see text with two clickable phrases, terms of
 * service and privacy policy, and both open the same URL. They also see a Get Started button,
 * which clears the flag and opens SplashActivity. Clearing the flag is what makes later launches
 * skip this screen.
 */
package com.qualanix.caller.name.announcer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.TextView;

import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;
import com.qualanix.caller.name.announcer.util.AppUtils;
import com.qualanix.caller.name.announcer.util.ClickableLinkSpan;
import com.qualanix.caller.name.announcer.util.FancyButton;

public class WelcomeScreenActivity extends Activity {

    private Context context;

    private FancyButton getStartedButton;

    private TextView privacyTextView;

    /**
     * Both phrases are found by searching for the string resources' text inside the TextView's
     * current text, so the layout text must contain them exactly.
     */
    private void setupViews() {
        this.privacyTextView = findViewById(R.id.privacy_textview);
        this.privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        addClickableLink(this.privacyTextView, getString(R.string.term_of_service), new ClickableLinkSpan.LinkClickListener() {
            @Override
            public void onLinkClicked() {
                AppUtils.openUrl(context, "http://publisher.example/privacy-policy.html");
            }
        });
        addClickableLink(this.privacyTextView, getString(R.string.privacy_policy), new ClickableLinkSpan.LinkClickListener() {
            @Override
            public void onLinkClicked() {
                AppUtils.openUrl(context, "http://publisher.example/privacy-policy.html");
            }
        });
        this.getStartedButton = findViewById(R.id.get_started_button);
        this.getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WelcomeScreenActivity.this.completeWelcome();
            }
        });
    }

    /**
     * Makes the first occurrence of matchedString clickable. For example, in "Read the Privacy
     * Policy" with "Privacy Policy", the start index is 9 and the end is 9 + 14 = 23. If the
     * phrase is absent, indexOf returns -1 and nothing changes.
     */
    public static void addClickableLink(TextView textView, String matchedString, ClickableLinkSpan.LinkClickListener linkClickListener) {
        CharSequence text = textView.getText();
        String fullText = text.toString();
        ClickableLinkSpan clickableLinkSpan = new ClickableLinkSpan(linkClickListener);
        int startIndexOfLink = fullText.indexOf(matchedString);
        int endIndexOfLink = startIndexOfLink + matchedString.length();
        if (startIndexOfLink != -1) {
            // Text that is already Spannable takes the span in place. Plain text has to be copied
            // into a SpannableString and set back on the view.
            if (text instanceof Spannable) {
                ((Spannable) text).setSpan(clickableLinkSpan, startIndexOfLink, endIndexOfLink, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                SpannableString s = SpannableString.valueOf(text);
                s.setSpan(clickableLinkSpan, startIndexOfLink, endIndexOfLink, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(s);
            }
            // Clickable spans only receive taps when the TextView uses LinkMovementMethod, so it
            // is installed unless one is already present.
            MovementMethod m = textView.getMovementMethod();
            if (m == null || !(m instanceof LinkMovementMethod)) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * The flag is cleared before leaving, so this screen is skipped on the next launch.
     */
    private void completeWelcome() {
        AnnouncerPrefs.setFirstLaunch(this.context, false);
        startActivity(new Intent(this.context, SplashActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_screen_layout);
        this.context = this;
        // finish() does not end onCreate, so setupViews still runs for a returning user before the
        // activity closes.
        if (!AnnouncerPrefs.isFirstLaunch(this.context)) {
            startActivity(new Intent(this.context, SplashActivity.class));
            finish();
        }
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Drops the references to the views and the context once the activity is destroyed.
        if (this.context != null) {
            this.getStartedButton = null;
            this.privacyTextView = null;
            this.context = null;
            super.onDestroy();
        }
    }
}
