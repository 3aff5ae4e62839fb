/*
 * Places a LinearLayout container in a caller's RelativeLayout and tracks two flags: bannerLoaded,
 * which only subclasses set, and shouldBeShowed, the last show or hide request. show() records the
 * request but makes the container visible only once loaded; hide() records the opposite and hides
 * it. onBannerNotify then reports onShow with the stored size or onHide to the optional listener,
 * and reports nothing while not loaded. Subclasses fill the container, set the size fields and
 * bannerLoaded, and may override afterAdded and destroy.
 */
package com.ralronix.android.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;

/**
 * Base class for ads banner that needs to be shown in a view
 */

public abstract class Banner {
    private static final String TAG = "Banner";
    public static final int POSITION_TOP_CENTER = 1;
    public static final int POSITION_BOTTOM_CENTER = 2;
    private RelativeLayout.LayoutParams parameter;
    protected Activity activity;
    protected ViewGroup bannerContainer;
    protected boolean bannerLoaded;
    protected boolean shouldBeShowed;
    private RelativeLayout mainView;
    protected int bannerWidth;
    protected int bannerHeight;
    private Listener listener;

    public Banner(Activity activity, RelativeLayout mainView, int position) {
        // The layout params must exist before the container is added with them below.
        initLayoutParams(position);
        this.activity = activity;
        this.mainView = mainView;
        bannerContainer = new LinearLayout(activity);
        mainView.addView(bannerContainer, parameter);
    }

    public Banner(Activity activity, RelativeLayout mainView, RelativeLayout.LayoutParams parameter) {
        // Caller-supplied params are used as given, with no centering rule added.
        this.parameter = parameter;
        this.activity = activity;
        this.mainView = mainView;
        bannerContainer = new LinearLayout(activity);
        mainView.addView(bannerContainer, parameter);
    }

    private void initLayoutParams(int position) {
        switch (position) {
            case POSITION_TOP_CENTER:
                parameter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                parameter.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case POSITION_BOTTOM_CENTER:
            // Any unknown position, for example 0 or 3, is placed at the bottom like
            // POSITION_BOTTOM_CENTER.
            default:
                parameter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                parameter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
        // Applied after the switch, so both top and bottom placements are also centred
        // horizontally.
        parameter.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    public void hide() {
        Gdx.app.log(TAG, "hide banner");
        shouldBeShowed = false;
        bannerContainer.setVisibility(View.GONE);
        onBannerNotify();
    }

    public void show() {
        Gdx.app.log(TAG, "show banner");
        shouldBeShowed = true;
        // Returning early skips onBannerNotify, so no onShow is sent until a subclass calls show()
        // again after loading.
        if (!bannerLoaded) {
            Gdx.app.log(TAG, ".. not yet loaded");
            return;
        }
        bannerContainer.setVisibility(View.VISIBLE);
        afterAdded();
        onBannerNotify();
    }

    /**
     * Hook run each time show() reveals a loaded banner, before the listener is notified; it does
     * nothing here.
     */
    protected void afterAdded() {
    }

    public void destroy() {
    }

    /**
     * With bannerLoaded true and shouldBeShowed false, onHide is sent; with bannerLoaded false
     * nothing is sent either way.
     */
    protected void onBannerNotify() {
        if (bannerLoaded) {
            if (shouldBeShowed) {
                if (listener != null) {
                    listener.onShow(bannerWidth, bannerHeight);
                }
            } else {
                if (listener != null) {
                    listener.onHide();
                }
            }
        }
    }

    /**
     * Callback that is used to report on the state of the banner view
     */
    public interface Listener {
        /**
         * Receives the int bannerWidth and bannerHeight, widened to float.
         */
        void onShow(float width, float height);

        void onHide();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
