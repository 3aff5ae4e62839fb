/*
 * Lays out a coin image and a label side by side in a fixed-size group; only the label text
 * changes afterwards.
 */
package dialog;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.game.GameApp;

/**
 * The coins collected so far: a coin with the number next to it. The width leaves room for three
 * digits, so what is placed to its right stays clear as the number grows.
 */
public class CoinCounter extends Group {
   private final Label label;

   public CoinCounter() {
      setTransform(false);
      // The first 36 x 36 frame of the coin strip.
      Image coin = new Image(new TextureRegion(GameApp.findRegion("coin"), 0, 0, 36, 36));
      addActor(coin);

      label = ChoiceDialog.label("000");
      label.setX(coin.getWidth() + 8);
      addActor(label);
      // Measured while the label still reads 000; setValue later changes only the text, so the
      // size stays.
      setSize(label.getRight(), Math.max(coin.getHeight(), label.getHeight()));
      // Must follow setSize, since it centres the coin on the group's height.
      coin.setY((getHeight() - coin.getHeight()) / 2);
      setValue(0);
   }

   public void setValue(int value) {
      label.setText(String.valueOf(value));
   }
}
