/*
 * Adds the buttons of the level-complete screen, then lets the caller add a star row on the panel
 * once the earned count is known.
 */
package dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game.GameApp;

/**
 * Shown when a level is complete: fires 1 for the next level, 2 for the menu, 3 to replay.
 */
public class MenuDialog extends ChoiceDialog {

   public MenuDialog(float targetWidth, float targetHeight) {
      super(targetWidth, targetHeight, "Level complete", 465, 317);
      addChoice("Next", 1);
      addChoice("Menu", 2);
      addChoice("Replay", 3);
   }

   /**
    * Shows the stars the level earned in a row of three in the middle of the panel: earned ones lit,
    * the rest dark.
    */
   public void onCompleteLevel(int stars) {
      // At least three slots: for example, 2 stars give on, on, off, laid edge to edge and centred
      // in the panel both ways.
      int slots = Math.max(3, stars);
      Actor[] row = new Actor[slots];
      float rowWidth = 0;
      for (int i = 0; i < slots; i++) {
         row[i] = GameApp.createImage(i < stars ? "out/icon_star_on" : "out/icon_star_off");
         rowWidth += row[i].getWidth();
      }
      float x = (getWidth() - rowWidth) / 2;
      for (Actor star : row) {
         star.setPosition(x, panel.getY() + (panel.getHeight() - star.getHeight()) / 2);
         addActor(star);
         x += star.getWidth();
      }
   }
}
