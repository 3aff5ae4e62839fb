/*
 * TNT crate with a 46 by 42 box body, placed at the actor position divided by 30, the same scale
 * the other actors use.
 */
package app.actors;

import app.game.GameApp;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.math.Rectangle;

/**
 * A physics-enabled TNT crate actor.
 */
public class TntActor extends PhysicsActor {
	public TntActor() {
		super();

		setSprite(GameApp.createImage("tnt"));
	}

	public Body createBody(World world, String label) {
		this.body = BodyFactory.createBox(world, new Rectangle(0, 0, 46, 42), false);
		this.body.setUserData(new BodyUserData(this, label));

		this.body.setTransform(getX() / 30f, getY() / 30f, 0);
		return this.body;
	}
}
