/*
 * An OverlayController that adds nothing beyond passing the parent activity to it.
 */
package app.overlay;

import android.app.Activity;

public final class BaseOverlayActivity extends OverlayController {

    public BaseOverlayActivity(Activity parent) {
        super(parent);
    }
}
