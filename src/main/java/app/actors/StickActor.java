/*
 * Debris stick drawn from a 2 by 2 texel patch of the stick texture stretched to the given
 * rectangle, with a box body built from the same rectangle and the actor's current rotation.
 */
package app.actors;

import app.game.GameApp;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Debris.
 */
public class StickActor extends PhysicsActor {
	private Group content;
	private Rectangle bounds;

	public StickActor(Rectangle rect) {
		super();

		// Only a 2 by 2 patch at (5, 5) is used, so stretching it to any size shows a plain fill.
		TextureRegion region = new TextureRegion(GameApp.findRegion("stick"), 5, 5, 2, 2);

		Actor wood0 = new Image(region);
		wood0.setWidth(rect.width);
		wood0.setHeight(rect.height);
		// Centering the image on the group origin makes the rotation in draw turn it about its
		// middle.
		wood0.setX(-wood0.getWidth() / 2);
		wood0.setY(-wood0.getHeight() / 2);

		this.content = new Group();
		this.content.addActor(wood0);
		this.visibleRange = 500;

		// A copy, so later changes to the caller's rectangle don't alter the body size.
		this.bounds = new Rectangle(rect);
	}

	public Body createBody(World world, String label) {
		BodyFactory.BodyFilter filter = new BodyFactory.BodyFilter();
		filter.density = 0.3f;
		Body body = BodyFactory.createInflatedBox(world, bounds, false, filter, getRotation());
		body.setUserData(new BodyUserData(this, label));
		return body;
	}

	@Override
	public void draw(Batch batch, float alpha) {
		if (!visible || content == null) {
			return;
		}

		// The offset is rotated with the actor so the picture stays aligned with the body as it
		// turns.
		this.offset.set(offsetX + extraX, offsetY + extraY);
		this.offset.rotate(getRotation());
		float offX = this.offset.x;
		float offY = this.offset.y;

		content.setRotation(getRotation());
		content.setX(getX() + offX);
		content.setY(getY() + offY);

		content.draw(batch, alpha * getColor().a);
	}
}
