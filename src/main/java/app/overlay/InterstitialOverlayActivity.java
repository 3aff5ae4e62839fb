package app.overlay;

import android.app.Activity;
import android.os.Bundle;

import j2.x1_2;

public final class InterstitialOverlayActivity extends OverlayController {

    public InterstitialOverlayActivity(Activity parent) {
        super(parent);
    }

    /**
     * Logs that no valid overlay data is available and closes the activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Serves as the fallback when overlay data is missing or invalid. It logs and finishes the
        // activity as soon as it is created.
        x1_2.k("AdOverlayParcel is null or does not contain valid overlay type.");
        overlayState = 4;
        activity.finish();
    }
}
