/*
 * The public constructor loads the texture and hands it to a private one, so the texture can size
 * the panel in the super call. The panel is the scaled picture plus 60 wide and plus 140 tall, and
 * the picture sits 30 below the panel's top.
 */
package dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Shows a level's instruction picture on a panel with an OK button, which fires 1. The picture is
 * shrunk to fit the screen when it is larger, and its texture is let go once the dialog is closed.
 */
public class InstructionsDialog extends ChoiceDialog {
   private final Texture texture;

   public InstructionsDialog(String imagePath, float targetWidth, float targetHeight) {
      this(new Texture(Gdx.files.internal(imagePath)), targetWidth, targetHeight);
   }

   private InstructionsDialog(Texture texture, float targetWidth, float targetHeight) {
      super(targetWidth, targetHeight, null, fitWidth(texture, targetWidth, targetHeight) + 60,
         fitScale(texture, targetWidth, targetHeight) * texture.getHeight() + 140);
      this.texture = texture;

      Image picture = new Image(texture);
      float scale = fitScale(texture, targetWidth, targetHeight);
      picture.setSize(texture.getWidth() * scale, texture.getHeight() * scale);
      picture.setPosition((getWidth() - picture.getWidth()) / 2, panel.getTop() - 30 - picture.getHeight());
      addActor(picture);

      addChoice("OK", 1);
   }

   @Override
   protected void choose(int value) {
      super.choose(value);
      // Disposed only after the fired event has reached its listeners.
      texture.dispose();
   }

   private static float fitScale(Texture texture, float targetWidth, float targetHeight) {
      // Never enlarges: an 800 x 480 target and a 1000 x 400 picture give min(1, 0.7, 0.75) = 0.7,
      // which is a 700 x 280 picture on a 760 x 420 panel.
      return Math.min(1, Math.min((targetWidth - 100) / texture.getWidth(),
         (targetHeight - 180) / texture.getHeight()));
   }

   private static float fitWidth(Texture texture, float targetWidth, float targetHeight) {
      return fitScale(texture, targetWidth, targetHeight) * texture.getWidth();
   }
}
