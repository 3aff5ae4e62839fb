/*
 * Pooled explosion entity whose behavior is a 150x150 animation at 12 fps. When the animation
 * finishes, the listener removes the entity from its world and frees it to the pool passed to the
 * constructor, so each finished explosion can be reused.
 */
package app.actors;

import actors.GameEntity;
import actors.SpriteWorld;
import app.game.GameApp;
import anim.Animation;
import com.badlogic.gdx.utils.Pool;

public class ExplosionEffect extends GameEntity implements Pool.Poolable {

    private final Animation animation;
    private Pool<ExplosionEffect> pool;

    public ExplosionEffect(final Pool<ExplosionEffect> pool) {
        this.pool = pool;
        solid = true;
        setLocked(true);
        setHovered(true);
        animation = new Animation(GameApp.findRegion("explosion"), 150, 150);
        animation.setFps(12);
        animation.addListener(new Animation.Listener() {

            @Override
            public void onFrame(int index) {

            }

            @Override
            public void onFinished() {
                // Removing before freeing means the instance is already out of the world when the
                // pool can hand it out again.
                world.removeActor(ExplosionEffect.this);
                pool.free(ExplosionEffect.this);
            }
        });

        maxSpeed = 50;
        setBehavior(animation);
    }

    @Override
    public void setSpawner(SpriteWorld spawner) {
        super.setSpawner(spawner);
        // Looping is turned off only for a non-null spawner, which lets the animation reach
        // onFinished; a null spawner leaves looping unchanged.
        if (spawner != null) {
            animation.setLooping(false);
        }
    }

    @Override
    public void reset() {

    }
}
