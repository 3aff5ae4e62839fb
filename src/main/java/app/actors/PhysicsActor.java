package app.actors;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.Group;

public class PhysicsActor extends Actor {

    protected Body body;
    protected Image sprite;

    public PhysicsActor() {
    }

    public Body getBody() {
        return body;
    }

    public void onLoad() {
    }

    public void onUnload() {
    }

    public void setSprite(Image sprite) {
        this.sprite = sprite;
        // The offset of half the sprite size centres the sprite on the actor position.
        offsetX = -sprite.getWidth() / 2;
        offsetY = -sprite.getHeight() / 2;
    }

    public PhysicsActor(Image sprite) {
        setSprite(sprite);
    }

    protected float offsetX;
    protected float offsetY;
    protected float extraX;
    protected float extraY;
    protected Vector2 offset = new Vector2();

    public void setExtraOffset(float x, float y) {
        extraX = x;
        extraY = y;
    }

    protected float visibleRange = 100;
    protected boolean visible = true;

    @Override
    public void act(float delta) {
        super.act(delta);

        update(delta);

        visible = true;

        // getStage must be non-null, and its camera must be a Camera or the cast throws.
        OrthographicCamera cam = (OrthographicCamera) getStage().getCamera();

        //clip
        float rangeX = cam.position.x + cam.zoom * cam.viewportWidth / 2;
        // Only x is clipped. With camera x 400, zoom 1 and viewport 800, the right edge is 800, so
        // an actor at x 901 is hidden when visibleRange is 100.
        if (getX() - visibleRange > rangeX) {
            visible = false;
            return;
        }
        rangeX = cam.position.x - cam.zoom * cam.viewportWidth / 2;
        if (getX() + visibleRange < rangeX) {
            visible = false;
            return;
        }
    }

    @Override
    public void draw(Batch batch, float alpha) {
        if (!visible) {
            return;
        }
        if (sprite != null) {
            // The extra offset is added before rotation, so the sprite turns around the actor
            // position.
            offset.set(offsetX + extraX, offsetY + extraY);
            offset.rotate(getRotation());
            float x = offset.x;
            float y = offset.y;
            sprite.setRotation(getRotation());
            sprite.setX(getX() + x);
            sprite.setY(getY() + y);
            // Multiplying by the color alpha lets alpha tweens fade the sprite.
            sprite.draw(batch, alpha * getColor().a);
        }
    }

    /**
     * Tells subclasses that the actor joined a group, or left one when parent is null, so they can
     * add or remove the actors they draw next to themselves.
     */
    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        onSceneChanged(parent);
    }

    protected void onSceneChanged(Group parent) {
    }

    /**
     * A limb that is not dynamic is left undrawn while the bike's own animation shows it; the
     * ragdoll makes it dynamic, and drawn, once the rider falls.
     */
    public void setDynamic(boolean dynamic) {
        setVisible(dynamic);
    }

    /**
     * The per-frame hook of subclasses, run from act.
     */
    public void update(float delta) {
    }
}
