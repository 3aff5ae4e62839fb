/*
 * Wraps a Google Mobile Ads rewarded ad and maps its SDK events onto the RewardedAds hooks. The
 * constructor starts a load. On success the ad is stored, onLoaded is reported, and setCallback
 * attaches the full-screen callback. show() plays the stored ad and reports an earned reward
 * through onRewarded. The reference is cleared as soon as the ad shows, and dismissal goes through
 * the base onClosed, which notifies the callback and requests the next ad.
 */
package com.ralronix.android.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobRewardedAds extends RewardedAds {

    private static final String TAG = "AdmobRewardedAds";
    private RewardedAd mRewardedAd;

    private String adsID;
    private Context context;

    public AdmobRewardedAds(Context context, String id, boolean test) {
        this.context = context;
        // When test is true, the given id is replaced by a fixed unit string.
        this.adsID = test ? "ca-app-pub-3940256099942544/5224354917" : id;
        load();
    }

    /**
     * Must run only after mRewardedAd is set, since it dereferences it; onAdLoaded calls it right
     * after the assignment.
     */
    private void setCallback() {

        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    Log.d(TAG, "Ad was shown.");
                    mRewardedAd = null;

                    if (null != callback) callback.onShowed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    Log.d(TAG, "Ad failed to show.");
                    mRewardedAd = null;
                    // A show failure is reported to the callback as a reward. This goes through
                    // this class's onRewarded override, which does not start a new load.
                    onRewarded();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(TAG, "Ad was dismissed.");
                    // The base onClosed notifies the callback and then calls load() to refill.
                    onClosed();
                }
            });
    }

    @Override
    public void destroy() {
        // Clearing the base callback first means any later SDK event is dropped by the null
        // checks.
        super.destroy();
        context = null;
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(null);
            mRewardedAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return mRewardedAd != null;
    }

    /**
     * Set when a request starts and cleared in both load outcomes.
     */
    private boolean isLoading = false;

    @Override
    public void load() {
        // Only an in-flight request blocks a new one. A call made while an ad is already stored
        // still starts another request.
        if (isLoading) return;
        Log.d(TAG, "load");
        isLoading = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, adsID,
            adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(TAG, loadAdError.getMessage());
                    mRewardedAd = null;
                    onFailed();
                    // Cleared last, after failure has been reported.
                    isLoading = false;
                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    Log.d(TAG, "Ad was loaded. : " + rewardedAd.getResponseInfo().getResponseId());
                    mRewardedAd = rewardedAd;
                    // onLoaded is reported before the full-screen callback is attached, and
                    // isLoading is cleared only after both.
                    onLoaded();
                    setCallback();
                    isLoading = false;
                }
            });
    }

    @Override
    protected void onRewarded() {
        if (null != callback) callback.onRewarded();
    }

    @Override
    public void show(Activity mainActivity) {

        Log.d(TAG, "show");
        // When nothing is stored, the call does nothing and no load is requested.
        if (isLoaded()) {
            mRewardedAd.show(mainActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    Log.d(TAG, "The user earned the reward.");
                    onRewarded();
                }
            });
        }
    }
}
