/*
 * Plays a sprite-sheet animation driven by the time passed to draw(). Each call adds delta to a
 * running clock and turns the clock into a frame index. Index changes and completion are reported
 * to the listeners, and the frame is drawn through Animator.drawRegion. The frame array is fixed
 * at construction; looping, fps and listeners may be changed at any time.
 */
package anim;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import animation.Animator;

/**
 * Plays the frames of one atlas region cut into frameW x frameH cells, row by row, at a frame
 * rate. Each frame is drawn centred on the position. A looping animation starts over after its
 * last frame; one that does not loop tells its listeners it finished and rewinds, so its owner
 * can play it again from the start.
 */
public class Animation extends Animator {
   private final TextureRegion[] frames;
   private final Array<Listener> listeners = new Array<Listener>();
   private boolean looping = true;
   private float frameTime = 1.0F / 12;
   private float time;
   /**
    * -1 matches no index, so the first draw, and the first draw after a finish reset, always
    * reports its frame.
    */
   private int frame = -1;

   public Animation(TextureAtlas.AtlasRegion strip, int frameW, int frameH) {
      TextureRegion[][] cells = strip.split(frameW, frameH);
      int count = 0;
      for (TextureRegion[] row : cells) {
         count += row.length;
      }
      frames = new TextureRegion[count];
      int i = 0;
      for (TextureRegion[] row : cells) {
         for (TextureRegion cell : row) {
            frames[i++] = cell;
         }
      }
   }

   public void setLooping(boolean looping) {
      this.looping = looping;
   }

   public void setFps(int fps) {
      this.frameTime = 1.0F / fps;
   }

   public void addListener(Listener listener) {
      listeners.add(listener);
   }

   @Override
   public void draw(Batch batch, float delta, float alpha) {
      time += delta;
      // The frame comes from the elapsed time: at 12 fps, where frameTime is about 0.0833 s, a
      // time of 0.3 s gives index 3.
      int index = (int) (time / frameTime);
      boolean finished = false;
      if (index >= frames.length) {
         if (looping) {
            // Wraps the clock into one cycle: 5 frames at 12 fps last about 0.4167 s, so a time of
            // 0.45 s becomes about 0.0333 s, which is index 0.
            time %= frameTime * frames.length;
            index = Math.min((int) (time / frameTime), frames.length - 1);
         } else {
            index = frames.length - 1;
            finished = true;
         }
      }
      if (index != frame) {
         frame = index;
         for (Listener listener : listeners) {
            listener.onFrame(index);
         }
      }

      drawRegion(batch, frames[index], alpha);

      if (finished) {
         time = 0;
         frame = -1;
         for (Listener listener : listeners) {
            listener.onFinished();
         }
      }
   }

   public interface Listener {
      void onFrame(int frame);

      void onFinished();
   }
}
