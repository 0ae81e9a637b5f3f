/*
 * Tests removing ads with coins: each rewarded ad earns 25 coins, 100 coins unlock removal, and
 * removal stores the flag, sends REMOVED once, and hides the banner and the menu item. No ad
 * network runs. The helpers take the listener out of the screen's rewardedAd field by reflection
 * and call it as the ad service would: onRewarded, then onRewardedVideoAdClosed. shown() reads the
 * percentage and coin labels together, and removedBroadcasts() filters the broadcasts the shadow
 * app recorded.
 */
package com.qualanix.caller.name.announcer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.qualanix.caller.name.announcer.AppTest;
import com.qualanix.caller.name.announcer.R;
import com.qualanix.caller.name.announcer.util.AnnouncerPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

/** Job 13: 25 coins a rewarded ad; at 100 the ads go. */
public class RemoveAdsTest extends AppTest {
    private static final String REMOVED = "android.action.ACTION_REMOVE_ADS_PURCHASED";

    /** The listener of the rewarded ad the screen holds now, as the ad service would call it. */
    private static RewardedVideoAdListener ad(RemoveAdsActivity screen) {
        // Reads the private field rewardedAd and then its listener field by name; if either name
        // changes in the screen, the lookup fails.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "rewardedAd"), "listener");
    }

    /** One ad watched to its end: the reward, then the close. */
    private static void watchOne(RemoveAdsActivity screen) {
        RewardedVideoAdListener listener = ad(screen);
        // The reward comes before the close, which is the order in which an ad ends.
        listener.onRewarded(null);
        listener.onRewardedVideoAdClosed();
    }

    private static String shown(RemoveAdsActivity screen) {
        return ((TextView) screen.findViewById(R.id.percentage_tv)).getText() + " "
                + ((TextView) screen.findViewById(R.id.percentage_coin_tv)).getText();
    }

    /**
     * Keeps every recorded broadcast with the removal action, so a second send would make the size
     * 2.
     */
    private List<Intent> removedBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> REMOVED.equals(i.getAction())).collect(Collectors.toList());
    }

    /**
     * Opens the popup again on each call, so the item shows the current visibility.
     */
    private static MenuItem removeAdsItem(MainActivity main) {
        main.findViewById(R.id.pop_up_button).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_remove_ads);
    }

    @Test
    public void fourWatchedAdsUnlockRemovalWhichHidesTheBannerAndTheMenuItem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        MenuItem item = removeAdsItem(main);
        assertTrue(item.isVisible());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item's started intent is then used to build RemoveAdsActivity, so the screen is
        // reached the way the menu reaches it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        RemoveAdsActivity screen = Robolectric.buildActivity(RemoveAdsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("0% 0", shown(screen));
        // Before any ad has loaded, the watch tap only shows a toast.
        screen.findViewById(R.id.watch_ads_tv).performClick();
        assertEquals("Ads not loaded yet please try after sometime!!!", ShadowToast.getTextOfLatestToast());
        // Four ads at 25 coins each go 25, 50, 75, 100, shown as "100% 100".
        for (int i = 0; i < 4; i++) {
            watchOne(screen);
        }
        assertEquals("100% 100", shown(screen));
        screen.findViewById(R.id.remove_ads_tv).performClick();
        idle(0);

        assertTrue(AnnouncerPrefs.isAdsRemoved(app));
        assertEquals(1, removedBroadcasts().size());
        assertEquals("Removed ads successfull!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        // A newly created settings screen also hides its banner, so the removed state is read when
        // that screen is created.
        assertEquals(View.GONE, Robolectric.setupActivity(AnnounceSettingsActivity.class)
                .findViewById(R.id.adView).getVisibility());
        assertFalse(removeAdsItem(main).isVisible());
    }

    @Test
    public void coinsStepBy25FromZeroAndRemovalWaitsFor100AndHappensOnce() {
        // Although 75 is stored, the screen opens at "0% 0", so the count starts from zero here.
        AnnouncerPrefs.setCoins(app, 75);
        RemoveAdsActivity screen = Robolectric.setupActivity(RemoveAdsActivity.class);
        assertEquals("0% 0", shown(screen));
        // Each round gives the reward, taps remove before the close, then closes and taps remove
        // again; below 100 no tap may remove ads or show a toast.
        for (String expected : new String[]{"25% 25", "50% 50", "75% 75"}) {
            ad(screen).onRewarded(null);
            screen.findViewById(R.id.remove_ads_tv).performClick();
            ad(screen).onRewardedVideoAdClosed();
            assertEquals(expected, shown(screen));
            screen.findViewById(R.id.remove_ads_tv).performClick();
        }
        assertFalse(AnnouncerPrefs.isAdsRemoved(app));
        assertTrue(removedBroadcasts().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());

        watchOne(screen);
        // reset clears the recorded toasts, so the checks below see only what comes after it.
        ShadowToast.reset();
        // At 100 the watch tap asks for no ad, so no "not loaded" toast appears.
        screen.findViewById(R.id.watch_ads_tv).performClick();
        assertNull("no ad is asked for at 100", ShadowToast.getTextOfLatestToast());
        // Two taps at 100 give one broadcast and one toast, so removal happens only once.
        screen.findViewById(R.id.remove_ads_tv).performClick();
        screen.findViewById(R.id.remove_ads_tv).performClick();
        assertEquals(1, removedBroadcasts().size());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
