// Stand-in for Google Mobile Ads (not available here), with only the members this game calls.
// Written from the callers in com.ralronix.android.ads and AndroidLauncher. No network, nothing paid.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
