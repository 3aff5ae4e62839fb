/*
 * Holds a 2D segment as two endpoint vectors and answers distance and intersection queries.
 * intersectSegments reuses intersectLines through a per-instance scratch vector, and neither
 * writes out when it returns false.
 */
package actors;

import com.badlogic.gdx.math.Vector2;

public class LineSegment {
	private Vector2 scratch = new Vector2();
	public Vector2 start;
	public Vector2 end;

	public LineSegment(Vector2 s, Vector2 e) {
		start = s;
		end = e;
	}

	public float distanceTo(Vector2 p) {
		Vector2 v = new Vector2(end.x - start.x, end.y - start.y);
		// t is p's projection as a fraction of the segment, clamped to [0,1] so the nearest point
		// stays between the endpoints. Example: start (0,0), end (10,0) and p (5,3) give t 0.5,
		// nearest point (5,0) and distance 3, while p (15,0) clamps to t 1 and gives 5. A
		// zero-length segment divides 0 by 0.
		float t = ((p.x - start.x) * v.x + (p.y - start.y) * v.y) / (v.x * v.x + v.y * v.y);
		if (t > 1.0f)
			t = 1.0f;
		else if (t < 0.0f)
			t = 0.0f;
		float x = start.x + v.x * t;
		float y = start.y + t * v.y;
		float dx = x - p.x;
		float dy = y - p.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public boolean intersectLines(LineSegment b, Vector2 out) {
		float a1 = end.y - start.y;
		float b1 = start.x - end.x;
		float c1 = start.x * a1 + start.y * b1;
		float a2 = b.end.y - b.start.y;
		float b2 = b.start.x - b.end.x;
		float c2 = b.start.x * a2 + b.start.y * b2;
		// delta is zero for parallel or coincident lines, which have no single crossing.
		float delta = a1 * b2 - a2 * b1;
		if (delta == 0.0f)
			return false;
		float x = (b2 * c1 - b1 * c2) / delta;
		float y = (a1 * c2 - a2 * c1) / delta;
		out.x = x;
		out.y = y;
		return true;
	}

	public boolean intersectSegments(LineSegment b, Vector2 out) {
		if (!intersectLines(b, scratch))
			return false;
		float dx = end.x - start.x;
		float dy = end.y - start.y;
		// The crossing already lies on both lines, so one coordinate decides containment. Using
		// the axis with the larger extent means a vertical segment is tested by y. Endpoints count
		// as inside.
		if (Math.abs(dx) > Math.abs(dy)) {
			if (scratch.x > start.x && scratch.x > end.x)
				return false;
			if (scratch.x < start.x && scratch.x < end.x)
				return false;
		} else {
			if (scratch.y > start.y && scratch.y > end.y)
				return false;
			if (scratch.y < start.y && scratch.y < end.y)
				return false;
		}
		dx = b.end.x - b.start.x;
		dy = b.end.y - b.start.y;
		if (Math.abs(dx) > Math.abs(dy)) {
			if (scratch.x > b.start.x && scratch.x > b.end.x)
				return false;
			if (scratch.x < b.start.x && scratch.x < b.end.x)
				return false;
		} else {
			if (scratch.y > b.start.y && scratch.y > b.end.y)
				return false;
			if (scratch.y < b.start.y && scratch.y < b.end.y)
				return false;
		}
		out.set(scratch);
		return true;
	}

	@Override
	public String toString() {
		return "Line [p1=" + start + ", p2=" + end + "]";
	}
}
