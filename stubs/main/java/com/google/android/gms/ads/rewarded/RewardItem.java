// Stand-in for Google Mobile Ads (not available here), with only the members this game calls.
// Written from the callers in com.ralronix.android.ads and AndroidLauncher. No network, nothing paid.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
