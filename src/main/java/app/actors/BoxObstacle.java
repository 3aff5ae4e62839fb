/*
 * Physics obstacle box. The constructor copies the rectangle and sets a 64x64 box sprite, and
 * createBody later builds a box body from that copy at the actor's current rotation, tagged with
 * the given mask.
 */
package app.actors;

import app.game.GameApp;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.math.Rectangle;

public class BoxObstacle extends PhysicsActor {

    private Rectangle boxSprite;

    public BoxObstacle(Rectangle box) {
        // Copying keeps later changes to the caller's rectangle from altering the body built here.
        boxSprite = new Rectangle(box);
        setSprite(GameApp.createImage("box"));
        setSize(64f, 64f);
    }

    public Body createBody(World world, String mask) {
        BodyFactory.BodyFilter filter = new BodyFactory.BodyFilter();
        filter.density = 0.5f;
        Body body = BodyFactory.createInflatedBox(world, boxSprite, false, filter, getRotation());
        body.setUserData(new BodyUserData(this, mask));
        return body;
    }
}
