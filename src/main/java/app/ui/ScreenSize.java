/*
 * Static sizes shared by the scenes: an 800 x 480 world, and a stage size equal to it until
 * setStageSize replaces both values.
 */
package app.ui;

/**
 * The world size the scenes' viewport is built with, and the stage size once a stage exists.
 */
public class ScreenSize {
   public static float worldWidth = 800.0F;
   public static float worldHeight = 480.0F;
   public static float stageWidth = worldWidth;
   public static float stageHeight = worldHeight;

   public static void setStageSize(float w, float h) {
      stageWidth = w;
      stageHeight = h;
   }
}
