/*
 * A frame layout that centers an image button and forwards clicks on the layout or on the button
 * to an OverlayCloseHandler. The constructor chooses the button image, sets padding and size from
 * CloseButtonConfig values passed through wd0.z, and fades the button in over the yq.Z0 value in
 * milliseconds when that value is positive. A CloseButtonFadeListener is attached to the fade only
 * when the yq.a1 value is true. setCloseButtonHidden toggles visibility and stops the fade when
 * hiding.
 */
package app.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.internal.ads.de0;
import com.google.android.gms.internal.ads.wd0;
import com.google.android.gms.internal.ads.yq;

/**
 * Close button for interstitial overlays.
 */
public final class InterstitialCloseButton extends FrameLayout implements View.OnClickListener {
    /** The close button. */
    private final ImageButton closeButton;

    /** The button's event listener. */
    private final OverlayCloseHandler listener;

    public InterstitialCloseButton(Context context, CloseButtonConfig options, OverlayCloseHandler listener) {
        super(context);
        this.listener = listener;
        // Both the layout and the inner button use this object as click listener, so a tap on the
        // button or on the surrounding layout area reaches onClick.
        setOnClickListener(this);
        closeButton = new ImageButton(context);
        // Must come after the button is created, since it sets the button's image.
        updateCloseButtonImage();

        // Transparent background.
        closeButton.setBackgroundColor(0);

        closeButton.setOnClickListener(this);

        h2.e_2.b();
        int padLeft = wd0.z(context, options.paddingLeft);
        h2.e_2.b();
        // Top padding is always 0; only the left, right and bottom padding come from the config.
        int padTop = wd0.z(context, 0);
        h2.e_2.b();
        int padRight = wd0.z(context, options.paddingRight);
        h2.e_2.b();
        int padBottom = wd0.z(context, options.paddingBottom);
        closeButton.setPadding(padLeft, padTop, padRight, padBottom);
        closeButton.setContentDescription("Interstitial close button");

        // Place the close button; its size includes the padding.
        h2.e_2.b();
        // Width covers the image size plus left and right padding, height covers the size plus
        // bottom padding only, matching the zero top padding; e.g. size 32 with paddings 4, 4 and
        // 4 gives 40 by 36 before wd0.z.
        int buttonSize = wd0.z(context, options.size + options.paddingLeft + options.paddingRight);
        h2.e_2.b();
        int buttonSizeY = wd0.z(context, options.size + options.paddingBottom);

        // The close button is centered in this layout.
        addView(closeButton, new LayoutParams(buttonSize, buttonSizeY, Gravity.CENTER));

        long fadeInTime = (Long) h2.h_2.c().b(yq.Z0);
        // A zero or negative time skips the animation, leaving the button fully visible at once.
        if (fadeInTime <= 0) {
            return;
        }

        // Set the fade-in animation.
        CloseButtonFadeListener listener = null;
        // When this value is false, the fade runs with no listener attached.
        if ((Boolean) h2.h_2.c().b(yq.a1)) {
            listener = new CloseButtonFadeListener(this);
        }

        // Alpha starts at 0, so the animation to 1 makes the button appear gradually.
        closeButton.setAlpha(0f);
        closeButton.animate().alpha(1.0f).setDuration(fadeInTime).setListener(listener);
    }

    // Gives the fade-in listener access to the button.
    static ImageButton getCloseButton(InterstitialCloseButton button) {
        return button.closeButton;
    }

    private final void updateCloseButtonImage() {
        // If we have a custom close button image, we use it here.
        String customImageUrl = (String) h2.h_2.c().b(yq.Y0);
        // Falls back to the platform dialog button image when e3.m_2.f() is false, when the
        // configured value is empty, or when it is "default".
        if (!e3.m_2.f() || TextUtils.isEmpty(customImageUrl) || "default".equals(customImageUrl)) {
            closeButton.setImageResource(android.R.drawable.btn_dialog);
            return;
        }

        Resources resources = g2.r_2.q().d();
        // Without resources the custom image cannot be loaded.
        if (resources == null) {
            closeButton.setImageResource(android.R.drawable.btn_dialog);
            return;
        }

        Drawable closeButtonImage = null;
        try {
            // Only "white" and "black" name a custom image; any other value leaves it null, and
            // the default is used below.
            if ("white".equals(customImageUrl)) {
                closeButtonImage = resources.getDrawable(e2.a_2.b);
            } else if ("black".equals(customImageUrl)) {
                closeButtonImage = resources.getDrawable(e2.a_2.a);
            }
        } catch (Resources.NotFoundException ex) {
            // Loading the custom image failed.
            de0.b("Close button resource not found, falling back to default.");
        }

        // If custom image is not available, use the default.
        if (closeButtonImage == null) {
            closeButton.setImageResource(android.R.drawable.btn_dialog);
        } else {
            closeButton.setImageDrawable(closeButtonImage);
            // CENTER shows the custom image unscaled in the middle of the padded button.
            closeButton.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    public final void setCloseButtonHidden(boolean hidden) {
        if (!hidden) {
            closeButton.setVisibility(View.VISIBLE);
            return;
        }

        // Hide the button and stop a running fade-in.
        closeButton.setVisibility(View.GONE);
        // The animation is cancelled only when a fade-in was configured, which is the same
        // positive yq.Z0 check the constructor makes.
        long size = (Long) h2.h_2.c().b(yq.Z0);
        if (size > 0) {
            closeButton.animate().cancel();
            closeButton.clearAnimation();
        }
    }

    @Override
    public final void onClick(View v) {
        final OverlayCloseHandler listener = this.listener;
        // A null handler makes clicks do nothing.
        if (listener != null) {
            listener.onCloseButtonClicked();
        }
    }
}
