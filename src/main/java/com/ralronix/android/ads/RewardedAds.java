/*
 * Base for rewarded ads that holds one optional Callback. Each protected on* helper forwards its
 * event to the callback when one is set. onClosed, onCanceled and onRewarded also call load() to
 * fetch the next ad, while onFailed and onLoaded do not.
 */
package com.ralronix.android.ads;

import android.app.Activity;

public abstract class RewardedAds {

    public abstract void show(Activity mainActivity);
    public abstract boolean isLoaded();
    public abstract void load();
    /**
     * Clearing the callback makes every helper's null check skip the notification.
     */
    public void destroy() {
        callback = null;
    }

    public interface Callback {
        void onClosed();
        void onCanceled();
        void onRewarded();
        void onFailed();
        void onShowed();
        void onLoaded();
    }

    protected RewardedAds.Callback callback;

    public void setCallback(RewardedAds.Callback callback) {
        this.callback = callback;
    }

    protected void onClosed() {
        if (null != callback) callback.onClosed();
        load();
    }

    protected void onCanceled() {
        if (null != callback) callback.onCanceled();
        load();
    }

    protected void onRewarded() {
        if (null != callback) callback.onRewarded();
        load();
    }

    protected void onFailed() {
        if (null != callback) callback.onFailed();
    }

    protected void onLoaded() {
        if (null != callback) callback.onLoaded();
    }
}
