/*
 * Builds one view held in adView inside the container inherited from Banner, gives it a listener,
 * the unit id and a request, and starts the container hidden, all during construction. When the
 * listener's onAdLoaded fires, it stores the measured width and height in the base fields, sets
 * bannerLoaded and replays show() if a show was asked for earlier. destroy runs the base cleanup
 * first and then calls c() on the view.
 */
package com.ralronix.android.ads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.g_2;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d;
import com.google.android.gms.ads.e;

/**
 * Admob implementation of a banner
 */

public class AdmobBanner extends Banner {

    private e adView;
    private static final String TAG = "AdmobBanner";
    private final String id;
    private final String deviceDebugId;

    /**
     * The sizes are measured against the activity and kept in the base fields that onBannerNotify
     * later passes to the listener as onShow arguments.
     */
    private a_2 bannerListener = new a_2() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            g_2.a.a(TAG, "banner loaded");
            bannerWidth = adView.getAdSize().b(activity);
            bannerHeight = adView.getAdSize().a(activity);
            g_2.a.a(TAG, "size = " + bannerWidth + " x " + bannerHeight);
            bannerLoaded = true;
            // shouldBeShowed is true here only if show() ran before loading finished, so an early
            // request is honoured once loaded.
            if (shouldBeShowed) {
                show();
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
        }
    };

    public AdmobBanner(Activity activity, RelativeLayout mainView, int position, String id, String deviceDebugId) {
        // The base constructor adds the container to mainView first; id and deviceDebugId must be
        // assigned before setup(), which reads both.
        super(activity, mainView, position);
        this.deviceDebugId = deviceDebugId;
        this.id = id;
        setup();
    }

    public AdmobBanner(Activity activity, RelativeLayout mainView, RelativeLayout.LayoutParams parameter, String id, String deviceDebugId) {
        super(activity, mainView, parameter);
        this.id = id;
        this.deviceDebugId = deviceDebugId;
        setup();
    }

    private void setup() {
        adView = new e(activity);
        adView.setAdSize(d.g);
        adView.setAdListener(bannerListener);
        adView.setAdUnitId(id);

        c_2 adRequest = new c_2.a().b("B3EEABB8EE11C2BE770B684D95219ECB").b(deviceDebugId).a();

        adView.a(adRequest);

        RelativeLayout.LayoutParams centerHorizontal = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerHorizontal.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Android rejects adding a view that already has a parent, so the add is skipped in that
        // case.
        if (adView.getParent() == null) {
            bannerContainer.addView(adView, centerHorizontal);
        }
        // The container stays GONE until show() finds bannerLoaded true.
        bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void destroy() {
        super.destroy();
        adView.c();
    }
}
