/*
 * simplify splits the closed outline at its point farthest from the first point. Recursive reduce
 * calls on each half mark the points to keep in a shared flag array. The kept points are then
 * copied out in their original order.
 */
package shapes;

/**
 * Drops the points of a closed outline that lie within a tolerance of the simplified outline
 * (Douglas-Peucker). Used on traced collision outlines before they are triangulated.
 */
public class PolygonSimplifier {

   /**
    * xy holds x,y pairs of a closed outline; the result keeps the outline's first point and its
    * point farthest from it, and every point that lies more than tolerance from the chord between
    * the points kept around it. For example the square (0,0),(5,0),(10,0),(10,10),(0,10) with
    * tolerance 1 loses (5,0).
    */
   public static float[] simplify(float[] xy, int tolerance) {
      int n = xy.length / 2;
      // An outline of fewer than four points, such as a triangle, is returned unchanged as a copy.
      if (n < 4) {
         return xy.clone();
      }
      // One slot more than the number of points, so index n, the wrap back to point 0, is valid;
      // that slot is never read when copying out.
      boolean[] keep = new boolean[n + 1];
      // The outline is split at the point farthest from the first one, and each half is reduced on
      // its own; index n stands for the first point again, closing the outline.
      int far = 0;
      float farDist = -1;
      for (int i = 1; i < n; i++) {
         float dx = xy[i * 2] - xy[0];
         float dy = xy[i * 2 + 1] - xy[1];
         float d = dx * dx + dy * dy;
         if (d > farDist) {
            farDist = d;
            far = i;
         }
      }
      keep[0] = true;
      keep[far] = true;
      float tol2 = (float) tolerance * tolerance;
      reduce(xy, n, 0, far, tol2, keep);
      reduce(xy, n, far, n, tol2, keep);

      int count = 0;
      for (int i = 0; i < n; i++) {
         if (keep[i]) {
            count++;
         }
      }
      float[] out = new float[count * 2];
      int o = 0;
      for (int i = 0; i < n; i++) {
         if (keep[i]) {
            out[o++] = xy[i * 2];
            out[o++] = xy[i * 2 + 1];
         }
      }
      return out;
   }

   /**
    * Keeps the point between first and last that is farthest from their chord when it is farther
    * than the tolerance, and repeats on both sides of it.
    */
   private static void reduce(float[] xy, int n, int first, int last, float tol2, boolean[] keep) {
      if (last - first < 2) {
         return;
      }
      float ax = xy[first * 2];
      float ay = xy[first * 2 + 1];
      // last % n maps the closing index n back to point 0.
      float bx = xy[(last % n) * 2];
      float by = xy[(last % n) * 2 + 1];
      int index = -1;
      // Starting at tol2 keeps only points strictly farther than the tolerance. In the square
      // example, the half from 0 to 3 keeps (10,0) at squared distance 50. The half from 0 to 2
      // then finds (5,0) at 0, and the half from 3 to 5 keeps (0,10).
      float max = tol2;
      for (int i = first + 1; i < last; i++) {
         float d = segmentDistance2(xy[i * 2], xy[i * 2 + 1], ax, ay, bx, by);
         if (d > max) {
            max = d;
            index = i;
         }
      }
      if (index != -1) {
         keep[index] = true;
         reduce(xy, n, first, index, tol2, keep);
         reduce(xy, n, index, last, tol2, keep);
      }
   }

   /** Squared distance from (px,py) to the segment a-b. */
   private static float segmentDistance2(float px, float py, float ax, float ay, float bx, float by) {
      float dx = bx - ax;
      float dy = by - ay;
      float len2 = dx * dx + dy * dy;
      float t = len2 == 0 ? 0 : ((px - ax) * dx + (py - ay) * dy) / len2;
      // Clamping t to 0..1 measures to the segment, not to its line; a zero-length segment gives t
      // 0 and the distance to a. For example, (5,0) against (0,0)-(10,10) has t 0.25 and a squared
      // distance of 12.5.
      if (t < 0) {
         t = 0;
      } else if (t > 1) {
         t = 1;
      }
      float ex = ax + t * dx - px;
      float ey = ay + t * dy - py;
      return ex * ex + ey * ey;
   }
}
