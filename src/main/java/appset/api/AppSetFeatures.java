/*
 * Declares the app_set_id feature at version 1 and a one-element array holding it.
 */
package appset.api;

import com.google.android.gms.common.Feature;

public final class AppSetFeatures {
    public static final Feature appSetIdFeature = new Feature("app_set_id", 1L);
    public static final Feature[] appSetFeatures = new Feature[]{appSetIdFeature};
}
