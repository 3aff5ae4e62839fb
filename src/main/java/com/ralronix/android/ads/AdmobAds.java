/*
 * Wraps a Google Mobile Ads interstitial. The constructor starts a load, and the load callback
 * caches the returned ad and attaches contentCallback to it; show() then displays the cached ad.
 * Both anonymous callbacks share the cached ad, the isLoading flag and the listener. The reference
 * is cleared as soon as an ad shows, so a dismissal or a show failure can start the next load().
 */
package com.ralronix.android.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobAds extends FullAds {

    protected static final String TAG = "AdmobAds";

    /**
     * Both outcomes clear isLoading, so the guard in load() stops blocking later requests.
     */
    private InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Handle the error
            mInterstitialAd = null;
            Log.i(TAG, "onAdFailedToLoad : ");
            Log.i(TAG, "code    = , " + adError.getCode());
            Log.i(TAG, "message = , " + adError.getMessage());

            // The listener is null until setListener is called and again after destroy, hence the
            // check.
            if (null != listener) listener.onFailed();

            isLoading = false;
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {

            if (null != listener) listener.onCached();

            // Detaches the callback from any previously cached ad before replacing it, so the old
            // ad no longer reports into this object.
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(null);
            }
            mInterstitialAd = interstitialAd;
            Log.i(TAG, "onAdLoaded");
            isLoading = false;
            // Attached after caching so that this ad's show, dismissal and failure events reach
            // contentCallback.
            mInterstitialAd.setFullScreenContentCallback(contentCallback);
        }
    };

    /**
     * Display events drive the reload cycle: each path that ends a display leads to load().
     */
    private FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.d(TAG, "The ad failed to show.");
            // The ad that failed is dropped, so load() can fetch a new one.
            mInterstitialAd = null;
            load();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d(TAG, "The ad was dismissed.");
            if (null != listener) listener.onClosed();
            // The reference was already cleared in onAdShowedFullScreenContent, so this load()
            // passes the cached-ad guard and fetches the next ad.
            load();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // After this, show() cannot display the same ad again, and isAdsCached() reports false
            // until a new load completes.
            mInterstitialAd = null;
            Log.d(TAG, "The ad was shown.");
        }
    };


    private String adsId;

    private Context context;

    private InterstitialAd mInterstitialAd;
    private boolean isLoading;

    private boolean initCompleted = false;

    public AdmobAds(Context context, String id, boolean test) {
        this.context = context;
        // When test is true, the given id is ignored in favour of a fixed unit string.
        this.adsId = test ? "ca-app-pub-3940256099942544/1033173712" : id;
        // Set before load() so that the initCompleted guard passes on this first call.
        initCompleted = true;
        load();
    }

    @Override
    public void destroy() {
        // Drops the context, detaches and drops the cached ad and the load callback, then the base
        // class clears the listener.
        context = null;
        if (mInterstitialAd != null) {

            mInterstitialAd.setFullScreenContentCallback(null);
            mInterstitialAd = null;
        }
        loadCallback = null;
        super.destroy();
    }

    @Override
    protected boolean isAdsCached() {
        return mInterstitialAd != null;
    }

    @Override
    public void load() {

        Log.d(TAG, "load ");

        // Returns early while a request is pending, when disabled by setEnabled(false), or when an
        // ad is already cached. For example, two back-to-back load() calls send one request.
        if (isLoading) return;
        if (!enabled) return;

        if (! initCompleted) return;

        if (mInterstitialAd != null) return;

        AdRequest adRequest = new AdRequest.Builder().build();

        // Set before the asynchronous request, so calls made before the callback fires are
        // rejected.
        isLoading = true;

        InterstitialAd.load(context, adsId,
                adRequest, loadCallback);
    }

    @Override
    public void show(Activity mainActivity) {

        if (!enabled)
            return;

        Log.d(TAG, "show.. ");

        // With no cached ad nothing is shown, and no load is started from here.
        if (mInterstitialAd == null) {
            Log.i(TAG, "ad not ready");
        } else {
            mInterstitialAd.show(mainActivity);
        }
    }
}
