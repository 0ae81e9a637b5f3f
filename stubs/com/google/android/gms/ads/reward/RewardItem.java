// Stand-in for Google Mobile Ads (an ad service that can't be reached here): the reward a watched
// video would give.
package com.google.android.gms.ads.reward;

/**
 * No getType or getAmount, which the SDK's reward declares.
 */
public interface RewardItem {
}
