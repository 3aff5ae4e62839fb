/*
 * Subclasses call the constructor for the backdrop, panel and title, then call addChoice once per
 * button in left-to-right order. Each call lays out the whole row again and may widen the panel. A
 * click calls choose, which subclasses may override to add work after firing.
 */
package dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import app.counter.CountingTask;
import app.game.GameApp;

/**
 * A dialog covering the whole screen: a panel in the middle with an optional title, and a row of
 * worded buttons along the panel's bottom. A button fires a CountingTask with its value from the
 * dialog, for the listener the screen adds to it.
 */
abstract class ChoiceDialog extends Group {
   private static final float GAP = 16;
   protected final Image panel;
   private final Array<Actor> choices = new Array<Actor>();

   ChoiceDialog(float targetWidth, float targetHeight, String title, float panelWidth, float panelHeight) {
      setTransform(false);
      setSize(targetWidth, targetHeight);

      // Touches outside the panel land on this instead of the level underneath.
      Actor blockActor = new Actor();
      blockActor.setSize(getWidth(), getHeight());
      // Added first, so it lies under the panel and the buttons, which are hit-tested before it.
      addActor(blockActor);

      // A 50-pixel border on each side keeps the corners unstretched when the panel is resized.
      panel = new Image(new NinePatch(GameApp.findRegion("out/dialog2_bg"), 50, 50, 50, 50));
      panel.setSize(panelWidth, panelHeight);
      panel.setPosition((getWidth() - panel.getWidth()) / 2, (getHeight() - panel.getHeight()) / 2);
      addActor(panel);

      if (title != null) {
         Label titleLabel = label(title);
         titleLabel.setPosition((getWidth() - titleLabel.getWidth()) / 2,
            panel.getTop() - titleLabel.getHeight() - 35);
         addActor(titleLabel);
      }
   }

   /**
    * Adds a button with the word on it, after the ones added before. The row stays centred, and the
    * panel widens when the row would not fit in it.
    */
   protected void addChoice(String word, final int value) {
      Button button = new Button(new Button.ButtonStyle(
         new TextureRegionDrawable(GameApp.findRegion("ui/button_up")),
         new TextureRegionDrawable(GameApp.findRegion("ui/button_down")), null));
      button.add(label(word)).pad(6, 16, 6, 16);
      // Sizes the button to its padded label, so getWidth below returns its real width.
      button.pack();
      button.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            choose(value);
         }
      });
      addActor(button);
      choices.add(button);

      // The row width is the buttons plus one gap between each pair: buttons 120 and 100 wide give
      // 236, which needs a panel at least 296 wide.
      float rowWidth = GAP * (choices.size - 1);
      for (Actor choice : choices) {
         rowWidth += choice.getWidth();
      }
      // The panel only ever grows, keeping 30 pixels free on each side, and is centred again after
      // it grows.
      if (panel.getWidth() < rowWidth + 60) {
         panel.setWidth(rowWidth + 60);
         panel.setX((getWidth() - panel.getWidth()) / 2);
      }
      // Every button is placed again, because each new one shifts the centred row; all of them sit
      // 35 above the panel's bottom.
      float x = (getWidth() - rowWidth) / 2;
      for (Actor choice : choices) {
         choice.setPosition(x, panel.getY() + 35);
         x += choice.getWidth() + GAP;
      }
   }

   protected void choose(int value) {
      fire(new CountingTask(value));
   }

   static Label label(String text) {
      // Needs GameApp.font32, so it is usable only after GameApp.create has run.
      return new Label(text, new Label.LabelStyle(GameApp.font32, Color.WHITE));
   }
}
