/*
 * PolygonSimplifier.simplify takes a flat x,y outline and a tolerance and returns the corners that
 * matter. With tolerance 2, a bump at 11,8, 1 off the side x = 10, goes away. A point at 13,5, 3
 * off, is kept along with every other point.
 */
package shapes;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PolygonSimplifierTest {

    // Points on a side, or off it by less than the tolerance, go; the corners stay.
    @Test
    public void dropsPointsWithinTheTolerance() {
        float[] outline = {
            0, 0, 5, 0, 10, 0,      // a point on the bottom side
            10, 5, 11, 8, 10, 10,   // a bump of 1 on the right side
            5, 10, 0, 10};          // a point on the top side

        float[] simplified = PolygonSimplifier.simplify(outline, 2);

        assertArrayEquals(new float[] {0, 0, 10, 0, 10, 10, 0, 10}, simplified, 0);
    }

    // A point farther than the tolerance from the side it sits on is kept.
    @Test
    public void keepsPointsBeyondTheTolerance() {
        float[] outline = {0, 0, 10, 0, 13, 5, 10, 10, 0, 10};

        float[] simplified = PolygonSimplifier.simplify(outline, 2);

        assertArrayEquals(outline, simplified, 0);
    }
}
