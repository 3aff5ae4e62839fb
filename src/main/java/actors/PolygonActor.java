/*
 * Gives a game entity a polygon hit shape and collision tests against polygon, rectangle and
 * circle entities, picked by the other entity's type code. Position changes copy the entity's x
 * and y into the polygon and mark the cached axis-aligned extents stale. The edge getters rebuild
 * those extents lazily from the transformed vertices. The circle and rectangle tests use them for
 * a quick rejection before exact vertex and edge checks.
 */
package actors;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.g2d.Batch;

public class PolygonActor extends GameEntity {
	
	private Polygon polygon;
	/**
	 * Axis-aligned extents of the transformed vertices, valid only while boundsValid is true.
	 */
	private float maxY, minY, minX, maxX;
	private boolean boundsValid = false;
	
	public PolygonActor() {
		// Type code 2 is what overlaps checks before casting another entity to PolygonActor.
		setType(2); // polygon
		polygon = new Polygon();
	}
	
	/**
	 * Recomputes the extents only after updateBounds has cleared the flag. With no vertices the
	 * loop is skipped and the previous extents, zero at first, are kept.
	 */
	private void updateBounds2() {
		if (boundsValid) {
			return;
		}
		float[] coords = polygon.getTransformedVertices();
		for (int i = 0; i < coords.length; i+=2) {
			// The first vertex seeds all four extents so later vertices compare against real
			// values.
			if (i == 0) {
				minX = maxX = coords[i];
				minY = maxY = coords[i + 1];
			} else {
				float cX = coords[i];
				float cY = coords[i + 1];
				if (cX < minX) {
					minX = cX;
				}
				if (cX > maxX) {
					maxX = cX;
				}
				if (cY > maxY) {
					maxY = cY;
				}
				if (cY < minY) {
					minY = cY;
				}
			}
		}
		boundsValid = true;
	}
	
	private boolean overlapsCircle(GameEntity other) {
	    // These checks aren't strictly necessary, they simply improve performance in worst-case scenarios.
	    if (other.getBottomEdge() > getTop()) {
	        return false;
	    }
	    if (other.getTop() < getBottomEdge()) {
	        return false;
	    }
	    if (other.getRight() < getLeftEdge()) {
	        return false;
	    }
	    if (other.getLeftEdge() > getRight()) {
	        return false;
	    }
		// Check vertices
	    float[] points = polygon.getTransformedVertices();
	    // A vertex strictly inside the circle counts as a hit, compared with squared distances to
	    // avoid a square root; a vertex offset (3, 4) from the centre hits radius 6 since 25 < 36.
	    for (int i = 0; i < points.length; i+=2) {
	    	float diffX = points[i] - other.getX();
	    	float diffY = points[i+1] - other.getY();
	    	float radius = other.radius;
	    	if (diffX * diffX + diffY * diffY < radius * radius) {
	    		return true;
	    	}
	    }
		// Check edges
	    Vector2 circle = new Vector2(other.getX(), other.getY());
	    for (int i = 0; i < points.length; i+=2) {
	    	LineSegment edge;
	    	// The last vertex closes the polygon by joining back to the first; with three vertices
	    	// the array length is 6, so i = 4 gives the edge from v2 to v0.
	    	if (i == points.length - 2) {
	    		edge = new LineSegment(new Vector2(points[i], points[i + 1]), new Vector2(points[0], points[1]));
	    	} else {
	    		edge = new LineSegment(new Vector2(points[i], points[i + 1]), new Vector2(points[i + 2], points[i + 3]));
	    	}
	    	float distance = edge.distanceTo(circle);
	    	if (distance < other.radius) {
	    		return true;
	    	}
	    }
		return false;
	}

	private boolean polygonsOverlap(Polygon source, Polygon target) {
		if (anyVertexInside(source, target)) {
			return true;
		}
		if (anyVertexInside(target, source)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true as soon as one transformed vertex of source lies inside target.
	 */
	private boolean anyVertexInside(Polygon source, Polygon target) {
		float[] points = source.getTransformedVertices();
		for (int i = 0; i < points.length; i+= 2) {
			if (target.contains(points[i], points[i + 1])) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void updateBounds() {
		// polygon is null until this constructor's body runs, so a call arriving earlier, as from
		// the superclass constructor, is ignored.
		if (polygon == null) return;
		// Only the position is copied here; the next edge getter recomputes the extents from the
		// moved vertices.
		polygon.setPosition(getX(), getY());
        boundsValid = false;
	}
	
	@Override
	public float getRight() {
		updateBounds2();
		return maxX;
	}
	public Polygon getPolygon() {
		return polygon;
	}
	@Override
	public float getTop() {
		updateBounds2();
		return maxY;
	}
	@Override
	public float getBottomEdge() {
		updateBounds2();
		return minY;
	}
	@Override
	public float getLeftEdge() {
		updateBounds2();
		return minX;
	}
	@Override
	public boolean overlaps(GameEntity b) {
		// Types other than 0, 1 and 2 fall through and never overlap.
		if (b.getType() == 2) { // polygon
			PolygonActor pa = (PolygonActor)b;
			return polygonsOverlap(pa.getPolygon(), polygon);
		} else if (b.getType() == 0) { // rectangle
			Rectangle bounds = b.getHitBox();
		    // These checks aren't strictly necessary, they simply improve performance in worst-case scenarios.
		    if (b.getBottomEdge() > getTop()) {
		        return false;
		    }
		    if (b.getTop() < getBottomEdge()) {
		        return false;
		    }
		    if (b.getRight() < getLeftEdge()) {
		        return false;
		    }
		    if (b.getLeftEdge() > getRight()) {
		        return false;
		    }
			// Check corners
			if (polygon.contains(bounds.x, bounds.y + bounds.height)) {
				return true;
			}
			if (polygon.contains(bounds.x + bounds.width, bounds.y + bounds.height)) {
				return true;
			}
			if (polygon.contains(bounds.x + bounds.width, bounds.y)) {
				return true;
			}
			if (polygon.contains(bounds.x, bounds.y)) {
				return true;
			}
		    // Check vertices
		    float[] points = polygon.getTransformedVertices();
		    for (int i = 0; i < points.length; i+=2) {
		    	if (bounds.contains(points[i], points[i + 1])) {
		    		return true;
		    	}
		    }
		} else if (b.getType() == 1) { // circle
			return overlapsCircle(b);
		}
		return false;
	}
	@Override
	public boolean contains(float x, float y) {
		return polygon.contains(x, y);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (SpriteWorld.debugEnabled) {
			
		}
	}
}
