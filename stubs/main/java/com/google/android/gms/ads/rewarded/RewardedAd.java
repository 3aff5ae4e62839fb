// Stand-in for Google Mobile Ads (not available here), with only the members this game calls.
// Written from the callers in com.ralronix.android.ads and AndroidLauncher. No network, nothing paid.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * A load reports, on the main thread, an ad for a non-empty ad unit id and a LoadAdError for an
 * empty one; with the setting ads.fill (a system property, true by default) false, every load
 * reports a LoadAdError with the no-fill code 3. show() reports shown, the reward, then dismissed.
 */
public class RewardedAd {
    private static int loads;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;

    private RewardedAd(String adUnitId) {
        // The SDK's response id comes from the ad server; here it is the unit id plus a count of
        // ads made in this process, so the second load of unit u gives u#2.
        responseInfo = new ResponseInfo(adUnitId + "#" + (++loads));
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: empty ad unit id"));
            } else if (!Boolean.parseBoolean(System.getProperty("ads.fill", "true"))) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            } else {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
        handler.post(() -> rewardListener.onUserEarnedReward(new RewardItem() {
        }));
        handler.post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
