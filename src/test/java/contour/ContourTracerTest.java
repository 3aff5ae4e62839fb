/*
 * Checks ContourTracer on small masks written as text rows. mask() turns the rows into a
 * column-major int grid, and trace() sets the tolerance, traces and returns each outline as a flat
 * x,y float array. Expected values are cell-corner coordinates with y counted up from the bottom
 * of the mask.
 */
package contour;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.utils.Array;

public class ContourTracerTest {

    /** Builds mask[x][y] from rows written top to bottom, '#' solid. */
    private static int[][] mask(String... rows) {
        // Indexed [x][y] with the width taken from the first row, so a longer later row throws
        // ArrayIndexOutOfBoundsException; row 0 is the top.
        int[][] m = new int[rows[0].length()][rows.length];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                m[x][y] = rows[y].charAt(x) == '#' ? 1 : 0;
            }
        }
        return m;
    }

    private static Array<float[]> trace(int tolerance, String... rows) {
        ContourTracer tracer = new ContourTracer(mask(rows));
        tracer.setTolerance(tolerance);
        tracer.trace();
        return tracer.getContours();
    }

    // The outline of an L runs along the cell edges, corners only, with y counting up from the
    // bottom of the mask.
    @Test
    public void tracesTheCornersOfAnL() {
        Array<float[]> contours = trace(0,
            "##.",
            "#..",
            "#..");

        assertEquals(1, contours.size);
        // With three rows the top edge is y 3: the trace starts at the top-right corner of "##"
        // (2,3), goes down to 2,2, left to 1,2, down to 1,0, left to 0,0 and back up to 0,3.
        assertArrayEquals(new float[] {2, 3, 2, 2, 1, 2, 1, 0, 0, 0, 0, 3}, contours.get(0), 0);
    }

    // Cells touching only at a corner are separate groups; the top-most group comes first.
    @Test
    public void cornerTouchingCellsAreSeparateOutlines() {
        Array<float[]> contours = trace(0,
            ".#",
            "#.");

        assertEquals(2, contours.size);
        // The top-right cell spans x 1 to 2 and y 1 to 2 and comes first; the bottom-left cell
        // spans 0 to 1 on both axes.
        assertArrayEquals(new float[] {2, 2, 2, 1, 1, 1, 1, 2}, contours.get(0), 0);
        assertArrayEquals(new float[] {1, 1, 1, 0, 0, 0, 0, 1}, contours.get(1), 0);
    }

    // A tolerance drops the corners closer than it to the corner kept before them.
    @Test
    public void toleranceThinsAStaircase() {
        String[] stairs = {
            "#.....",
            "##....",
            "###...",
            "####..",
            "#####.",
            "######"};
        float[] all = trace(0, stairs).get(0);
        float[] thinned = trace(3, stairs).get(0);

        // 14 corners: the left side's two (0,6 and 0,0), plus twelve along the stairs from 1,6
        // down to 6,0, each step adding two.
        assertEquals(28, all.length);
        assertTrue(thinned.length < all.length);
        assertEquals(all[0], thinned[0], 0);
        assertEquals(all[1], thinned[1], 0);
        for (int i = 2; i < thinned.length; i += 2) {
            float dx = thinned[i] - thinned[i - 2];
            float dy = thinned[i + 1] - thinned[i - 1];
            // 9 is the tolerance of 3 squared; each kept corner is measured against the corner
            // kept before it, and the first corner is always kept.
            assertTrue(dx * dx + dy * dy >= 9);
        }
    }
}
