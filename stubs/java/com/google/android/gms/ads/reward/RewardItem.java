/*
 * Stand-in for Google Mobile Ads (play-services-ads 17.x) reward.RewardItem: an ad service is not
 * rebuilt here; the reward a watched rewarded video gives.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
