/*
 * Base for interstitial-style ads. It holds an optional Listener and an enabled flag that
 * subclasses check, and it declares load, show and isAdsCached for them to implement. The
 * lifecycle hooks are no-ops by default.
 */
package com.ralronix.android.ads;

import android.app.Activity;

public abstract class FullAds {
    protected Listener listener;
    /**
     * Defaults to true. AdmobAds reads it to skip both load() and show().
     */
    protected boolean enabled = true;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected abstract boolean isAdsCached();

    public abstract void load();

    public abstract void show(Activity mainActivity);

    public interface Listener {
        void onClosed();

        void onCached();

        void onFailed();
    }

    /**
     * Clears the listener; subclasses call this from their own destroy.
     */
    public void destroy() {
        listener = null;
    }

    public void onStart() {}
    public void onStop() {}
    public void onPause() {}
    public void onResume() {}
    public boolean onBackPressed() { return false; }

}
