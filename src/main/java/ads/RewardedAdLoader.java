/*
 * Runnable that, when run, builds a request from the factory and hands it, with the callback, to a
 * load call for the stored context and ad unit id. Running it on a chosen thread therefore decides
 * where the load starts.
 */
package ads;

import android.content.Context;

import com.google.android.gms.internal.ads.o70;
import com.google.android.gms.internal.ads.ta0;

import request.RequestFactory;

public final class RewardedAdLoader implements Runnable {

    public final Context context;

    public final String adUnitId;

    public final RequestFactory requestFactory;

    public final RewardedAdLoadCallback callback;

    public RewardedAdLoader(Context context, String adUnitId, RequestFactory requestFactory, RewardedAdLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.requestFactory = requestFactory;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        RequestFactory requestFactory = this.requestFactory;
        RewardedAdLoadCallback callback = this.callback;
        try {
            new ta0(context, adUnitId).d(requestFactory.createRequest(), callback);
        } catch (IllegalStateException e) {
            o70.c(context).a(e, "RewardedInterstitialAd.load");
        }
    }
}
