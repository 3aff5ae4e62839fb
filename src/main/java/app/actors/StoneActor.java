/*
 * Stone debris whose physics shape is traced from a model image, simplified and split into
 * triangles.
 */
package app.actors;

import app.game.GameApp;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import shapes.PolygonSimplifier;

/**
 * A debris actor showing a stone.
 */
public class StoneActor extends PhysicsActor {
	private int variant = 1;

	public StoneActor() {
		super();

		setSprite(GameApp.createImage("stone" + variant));
	}

	public Body createBody(World world, String label) {
		// Points are x,y pairs; shifting them by the centroid puts the body origin there, so
		// setTransform places that center at the actor position.
		float[] points = BodyFactory.buildCollisionMask("stone" + variant + "_model", 3);
		Vector2 center = BodyFactory.computeCentroid(points);
		for (int x = 0; x < points.length; x += 2) {
			points[x] -= center.x;
			points[x + 1] -= center.y;
		}

		// Simplified with tolerance 2 before scaling, so the tolerance is in the image's units
		// rather than in meters.
		points = PolygonSimplifier.simplify(points, 2);
		BodyFactory.scaleArrayToMeters(points);
		this.body = BodyFactory.createDynamicPolygons(world, BodyFactory.triangulate(new Polygon(points)));
		this.body.setTransform(getX() / 30f, getY() / 30f, 0);
		this.body.setUserData(new BodyUserData(this, label));
		return this.body;
	}
}
