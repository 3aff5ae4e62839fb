/*
 * Collectible coin drawn as a looping 16 fps animation of 36x36 frames at the actor's position.
 * createBody builds a sensor circle body tagged with the mask, so contacts are reported without
 * physical pushing.
 */
package app.actors;

import app.game.GameApp;
import anim.Animation;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;

public class CoinObject extends PhysicsActor {

    public int index;
    private Animation animation;

    public CoinObject(int index) {
        this.index = index;
        animation = new Animation(GameApp.findRegion("coin"), 36, 36);
        animation.setLooping(true);
        animation.setFps(16);
    }

    public Body createBody(World world, String mask) {
        body = BodyFactory.createCircleBody(world, 18f, true, null);
        // After tagging, the body is placed at the actor's position divided by 30, so x = 300
        // becomes 10, and its first fixture becomes a sensor.
        body.setUserData(new BodyUserData(this, mask));
        // position converted to physics units
        body.setTransform(getX() / 30f, getY() / 30f, 0);
        ((Fixture) body.getFixtureList().get(0)).setSensor(true);
        return body;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        // visible is the clip flag set in act, so an off-screen coin does not advance its
        // animation with the frame delta.
        if (!visible) {
            return;
        }

        animation.setPosition(getX(), getY());
        animation.draw(batch, Gdx.graphics.getDeltaTime(),
                alpha);
    }
}
