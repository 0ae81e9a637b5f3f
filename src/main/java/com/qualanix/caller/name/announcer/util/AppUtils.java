/*
 * Static, stateless helpers for the screens: ad gating read from AnnouncerPrefs, a network check,
 * tinting for icons and switches, toasts, and intents for the store page, a feedback mail and an
 * about dialog. Every helper takes the caller's Context. Where several public names exist for one
 * action, they all delegate to a single body, so they cannot drift apart.
 */
package com.qualanix.caller.name.announcer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.qualanix.caller.name.announcer.R;

/**
 * Helpers shared by the screens. Where the code calls one act by several names, the names share
 * one body.
 */
public final class AppUtils {

    private AppUtils() {
    }

    // Ads show until they are removed.
    public static boolean isAdEnabled(Context context) {
        // Ads stay on until the ads-removed flag is set, so a fresh install shows them.
        return !AnnouncerPrefs.isAdsRemoved(context);
    }

    public static boolean shouldShowAds(Context context) {
        return isAdEnabled(context);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of any active network both count as
        // offline. A network that exists but is still connecting counts as offline too, because
        // isConnected() must be true.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    // Tints an icon with the given colour.
    public static void tintImageView(Context context, ImageView imageView, int color) {
        // SRC_IN keeps the icon's alpha and replaces its colour, so transparent areas stay
        // transparent. The context argument is not used.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setImageTint(Context context, ImageView imageView, int color) {
        tintImageView(context, imageView, color);
    }

    public static void tintImage(Context context, ImageView imageView, int color) {
        tintImageView(context, imageView, color);
    }

    public static void tintIcon(Context context, ImageView imageView, int color) {
        tintImageView(context, imageView, color);
    }

    // A switch shows the colour while it is on, and grey while it is off.
    public static void tintSwitch(SwitchCompat switchCompat, int color) {
        // The first matching state set wins and the empty set matches every state, so the checked
        // entry must stay first; a switch that is off falls through to light grey. Thumb and track
        // share one list.
        ColorStateList tint = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{color, Color.LTGRAY});
        switchCompat.setThumbTintList(tint);
        switchCompat.setTrackTintList(tint);
    }

    public static void setSwitchTint(SwitchCompat switchCompat, int color) {
        tintSwitch(switchCompat, color);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // This app's page in the store, built as AppApplication builds it.
    private static void openStorePage(Context context) {
        // Built from the running package name, so the more-apps, update and rate actions all open
        // this same page.
        openUrl(context, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    public static void openMoreApps(Context context) {
        openStorePage(context);
    }

    public static void openUpdate(Context context) {
        openStorePage(context);
    }

    public static void openRateApp(Context context) {
        openStorePage(context);
    }

    public static void rateApp(Context context) {
        openRateApp(context);
    }

    public static void openFeedback(Context context) {
        // ACTION_SENDTO with a bare mailto: URI offers only mail apps and leaves the recipient for
        // the user to fill in. The subject is the app name and the feedback word joined by one
        // space.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + context.getString(R.string.feedback));
        context.startActivity(intent);
    }

    public static void sendFeedback(Context context) {
        openFeedback(context);
    }

    public static void openAbout(Context context) {
        // ContextThemeWrapper applies the AlertDialogCustom style to this dialog only; the null
        // listener on OK just dismisses it.
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(R.string.about)
                .setMessage(R.string.app_name)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showAbout(Context context) {
        openAbout(context);
    }
}
