// STAND-IN (stubs/): a placeholder for a Spriter animation player; see the class comment.
package spriter;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import animation.Animator;

/**
 * STAND-IN for a Spriter (.scml) animation player, which no served package provides. It does not
 * read the .scml file: it draws the bike as the placeholder atlas region "player_body_model",
 * centred on its position, and records the animation and the speed it is given.
 */
public class SpriterAnimator extends Animator {
   /** While false the playhead holds still, as a paused level's animation does. */
   public boolean active = true;
   private final TextureRegion model;
   private String animation;
   private float speed = 1.0F;
   private float time;

   public SpriterAnimator(String scmlPath, TextureAtlas atlas) {
      this.model = atlas.findRegion("player_body_model");
   }

   public void play(String animation) {
      this.animation = animation;
      this.time = 0;
   }

   public void setSpeed(float speed) {
      this.speed = speed;
   }

   /** Back to the start of the current animation. */
   public void reset() {
      this.time = 0;
   }

   @Override
   public void draw(Batch batch, float delta, float alpha) {
      if (active) {
         // The animation name and playhead are never read when drawing, so the same region appears
         // whatever is played.
         time += delta * speed;
      }
      drawRegion(batch, model, alpha);
   }
}
