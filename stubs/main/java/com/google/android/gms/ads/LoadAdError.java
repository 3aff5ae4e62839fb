// Stand-in for Google Mobile Ads (not available here), with only the members this game calls.
// Written from the callers in com.ralronix.android.ads and AndroidLauncher. No network, nothing paid.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
