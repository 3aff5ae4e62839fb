// Stand-in for Google Mobile Ads (not available here), with only the members this game calls.
// Written from the callers in com.ralronix.android.ads and AndroidLauncher. No network, nothing paid.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    /** Reports completion on the main thread, as the SDK does once it has started. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Unlike the SDK's, this status carries no map of adapter states.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }
}
