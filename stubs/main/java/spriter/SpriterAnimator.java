// STAND-IN (stubs/): a placeholder for a Spriter animation player; see the class comment.
package spriter;

import com.badlogic.gdx.graphics.Color;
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

   public String getAnimation() {
      return animation;
   }

   public float getSpeed() {
      return speed;
   }

   @Override
   public void draw(Batch batch, float delta, float alpha) {
      if (active) {
         time += delta * speed;
      }
      float w = model.getRegionWidth();
      float h = model.getRegionHeight();
      Color c = batch.getColor();
      float r = c.r, g = c.g, b = c.b, a = c.a;
      batch.setColor(r, g, b, a * alpha);
      batch.draw(model, x - w / 2, y - h / 2, w / 2, h / 2, w, h, scaleX, scaleY, rotation);
      batch.setColor(r, g, b, a);
   }
}
