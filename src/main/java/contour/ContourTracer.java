/*
 * trace() scans the mask row by row. The first unseen solid cell of each group starts a flood fill
 * that marks the whole group as seen, then a corner walk around it, then thinning by the
 * tolerance. The resulting arrays collect in contours, which is cleared at the start of every
 * trace, so setTolerance must be called before trace to take effect.
 */
package contour;

import com.badlogic.gdx.utils.Array;

/**
 * Traces the outlines of the solid cells of a mask. The mask is indexed mask[x][y] with y counting
 * rows from the top, as a Pixmap does; a cell is solid when its value is not 0. Each outline runs
 * along the cell edges around one group of solid cells joined side to side, as x,y pairs in
 * pixels with y counting up from the mask's bottom edge, so it matches the image as drawn. The
 * points go clockwise as the image is seen; holes are not traced.
 */
public class ContourTracer {
   // Directions in mask coordinates (y down), each a right turn from the one before.
   private static final int[] DX = {1, 0, -1, 0};
   /**
    * Index 0 is right, 1 down, 2 left and 3 up, in the mask's y-down terms.
    */
   private static final int[] DY = {0, 1, 0, -1};

   private final int[][] mask;
   private final int width;
   private final int height;
   private int tolerance;
   private final Array<float[]> contours = new Array<float[]>();

   public ContourTracer(int[][] mask) {
      this.mask = mask;
      this.width = mask.length;
      // Takes the length of mask[0] as the length of every column; an empty mask gives 0 by 0, and
      // trace finds nothing.
      this.height = width == 0 ? 0 : mask[0].length;
   }

   /**
    * Corners closer than this many pixels to the corner kept before them are dropped, so a larger
    * tolerance gives fewer points. 0 keeps every corner.
    */
   public void setTolerance(int tolerance) {
      this.tolerance = tolerance;
   }

   /**
    * Finds every group of solid cells, in row order from the top, and traces its outline.
    */
   public void trace() {
      contours.clear();
      boolean[][] seen = new boolean[width][height];
      for (int y = 0; y < height; y++) {
         for (int x = 0; x < width; x++) {
            if (solid(x, y) && !seen[x][y]) {
               mark(x, y, seen);
               contours.add(thin(outline(x, y)));
            }
         }
      }
   }

   /**
    * The traced outlines, the top-most group first. Each is a float[] of x,y pairs.
    */
   public Array<float[]> getContours() {
      return contours;
   }

   private boolean solid(int x, int y) {
      return x >= 0 && y >= 0 && x < width && y < height && mask[x][y] != 0;
   }

   /** Marks the group of solid cells joined side to side with (x,y). */
   private void mark(int x, int y, boolean[][] seen) {
      // Each cell is pushed at most once, since seen is set on push, and takes two ints, so this
      // size can never overflow.
      int[] stack = new int[width * height * 2];
      int top = 0;
      seen[x][y] = true;
      stack[top++] = x;
      stack[top++] = y;
      while (top > 0) {
         // Popped in the reverse of the push order, y first.
         int cy = stack[--top];
         int cx = stack[--top];
         for (int d = 0; d < 4; d++) {
            int nx = cx + DX[d];
            int ny = cy + DY[d];
            if (solid(nx, ny) && !seen[nx][ny]) {
               seen[nx][ny] = true;
               stack[top++] = nx;
               stack[top++] = ny;
            }
         }
      }
   }

   /**
    * Walks the cell edges around the group whose first cell in row order is (sx,sy), keeping the
    * solid cells on the right, and returns the corners. The walk starts along the top edge of that
    * cell, which always lies on the group's outer outline.
    */
   private float[] outline(int sx, int sy) {
      Array<Float> points = new Array<Float>();
      int px = sx;
      int py = sy;
      // (px,py) is a grid corner, not a cell; starting at the cell's top-left corner and heading
      // right keeps that cell on the right.
      int dir = 0;
      do {
         px += DX[dir];
         py += DY[dir];
         int right = (dir + 1) % 4;
         // The two cells ahead of the corner just reached, on the right and on the left.
         boolean aheadRight = solid(px + Math.min(DX[dir] + DX[right], 0), py + Math.min(DY[dir] + DY[right], 0));
         boolean aheadLeft = solid(px + Math.min(DX[dir] - DX[right], 0), py + Math.min(DY[dir] - DY[right], 0));
         int next = dir;
         // An empty ahead-right cell means an outer corner, so the walk turns right. Both solid
         // means an inner corner, so it turns left; otherwise it goes straight. Cells that touch
         // only diagonally are thus never joined, as in mark.
         if (!aheadRight) {
            next = right;
         } else if (aheadLeft) {
            next = (dir + 3) % 4;
         }
         // Only turns become points: a lone cell in a 1 x 1 mask gives (1,1), (1,0), (0,0), (0,1),
         // which is clockwise in y-up terms.
         if (next != dir) {
            points.add((float) px);
            points.add((float) (height - py));
         }
         dir = next;
      } while (px != sx || py != sy || dir != 0);

      float[] out = new float[points.size];
      for (int i = 0; i < points.size; i++) {
         out[i] = points.get(i);
      }
      return out;
   }

   /** Drops corners closer than the tolerance to the last corner kept. */
   private float[] thin(float[] xy) {
      if (tolerance <= 0) {
         return xy;
      }
      // Squared distances avoid a square root; with tolerance 2, a corner 1,1 away (squared 2 < 4)
      // is dropped.
      float tol2 = (float) tolerance * tolerance;
      float[] out = new float[xy.length];
      int n = 0;
      for (int i = 0; i < xy.length; i += 2) {
         if (n > 0) {
            float dx = xy[i] - out[n - 2];
            float dy = xy[i + 1] - out[n - 1];
            if (dx * dx + dy * dy < tol2) {
               continue;
            }
         }
         out[n++] = xy[i];
         out[n++] = xy[i + 1];
      }
      float[] result = new float[n];
      System.arraycopy(out, 0, result, 0, n);
      return result;
   }
}
