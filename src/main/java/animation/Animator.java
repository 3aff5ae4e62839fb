package animation;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Something a GameEntity draws in its place: placed, turned and scaled with the entity each frame.
 */
public abstract class Animator {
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

   public abstract void draw(Batch batch, float delta, float alpha);

   public void dispose() {
   }
}
