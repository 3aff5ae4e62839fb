/*
 * Base for drawables that share a position, a rotation and a scale; subclasses implement draw and
 * use drawRegion to render a region with those settings.
 */
package animation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Something a GameEntity draws in its place: placed, turned and scaled with the entity each frame.
 */
public abstract class Animator {
   /**
    * Centre of the drawn region, not its corner.
    */
   protected float x;
   protected float y;
   protected float rotation;
   protected float scaleX = 1.0F;
   protected float scaleY = 1.0F;

   public void setPosition(float x, float y) {
      this.x = x;
      this.y = y;
   }

   public void setRotation(float degrees) {
      this.rotation = degrees;
   }

   public void setScale(float scaleX, float scaleY) {
      this.scaleX = scaleX;
      this.scaleY = scaleY;
   }

   /**
    * delta is the time in seconds to advance by; alpha multiplies the batch colour's alpha.
    */
   public abstract void draw(Batch batch, float delta, float alpha);

   public void dispose() {
   }

   // Draws the region centred on the position, turned and scaled, with the batch's colour faded
   // by alpha.
   protected void drawRegion(Batch batch, TextureRegion region, float alpha) {
      float w = region.getRegionWidth();
      float h = region.getRegionHeight();
      Color c = batch.getColor();
      float r = c.r, g = c.g, b = c.b, a = c.a;
      batch.setColor(r, g, b, a * alpha);
      // An origin at half the size makes rotation and scale pivot around the centre.
      batch.draw(region, this.x - w / 2, this.y - h / 2, w / 2, h / 2, w, h, this.scaleX, this.scaleY, this.rotation);
      batch.setColor(r, g, b, a);
   }
}
