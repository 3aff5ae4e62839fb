// Robolectric host stand-in for the device (compiled with the tests): a shadow of libGDX's
// AndroidGraphics, listed as shadows= in src/test/resources/robolectric.properties.
// checkGL20() would ask EGL natives that Robolectric lacks; the host draws one frame per 1/60 s
// of game time, so getDeltaTime() is 1/60 s whatever the wall clock says.
package host;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
   public static final float FRAME_TIME = 1f / 60f;

   @Implementation
   protected boolean checkGL20() {
      return true;
   }

   @Implementation
   public float getDeltaTime() {
      return FRAME_TIME;
   }
}
