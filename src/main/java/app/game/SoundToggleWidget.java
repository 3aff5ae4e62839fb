/*
 * An Image whose region mirrors the static GameApp.soundMuted flag. A click flips that flag,
 * pushes it to soundPlayer and swaps the picture, so every toggle built later starts with the
 * current state.
 */
package app.game;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Shows whether sound is on; a tap mutes or unmutes GameApp.soundPlayer.
 */
public class SoundToggleWidget extends Image {

   public SoundToggleWidget() {
      super(GameApp.findRegion(regionName()));
      this.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            GameApp.soundMuted = !GameApp.soundMuted;
            GameApp.soundPlayer.setMuted(GameApp.soundMuted);
            // A new drawable is built from the flipped flag on every click.
            SoundToggleWidget.this.setDrawable(new TextureRegionDrawable(GameApp.findRegion(regionName())));
         }
      });
   }

   private static String regionName() {
      return GameApp.soundMuted ? "ui/sound_off" : "ui/sound_on";
   }
}
