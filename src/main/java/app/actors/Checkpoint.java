/*
 * Checkpoint marker made of a base image that sets the group's size and a light image above it
 * that starts invisible. hideLight makes the light visible, and deactivate also strips the body's
 * user data. CheckpointLabel is a separate pop-up image that rises and then removes itself.
 */
package app.actors;

import app.game.GameApp;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import tween.TweenActions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Checkpoint extends Group {

    public int index;
    private Image lightSprite;
    private Body body;

    public Checkpoint(int index) {
        setTransform(false);
        this.index = index;

        Image tmp = GameApp.createImage("cp");
        addActor(tmp);
        setSize(tmp.getWidth(), tmp.getHeight());

        lightSprite = GameApp.createImage("cp_light");
        addActor(lightSprite);
        // Centers the light over the base: a 100-wide base and a 20-wide light give x = 40.
        lightSprite.setX((getWidth() - lightSprite.getWidth()) / 2);
        lightSprite.setY(36 + 47);

        lightSprite.setVisible(false);
    }

    public void hideLight() {
        lightSprite.setVisible(true);
    }

    public void setBody(Body body) {
        this.body = body;
    }

    /**
     * setBody must have been called first, since body is used without a null check.
     */
    public void deactivate() {
        body.setUserData(null);
        hideLight();
    }

    public static class CheckpointLabel extends Group {

        public CheckpointLabel() {
            setTransform(false);
            Image tmp = GameApp.createImage("cp_label");
            addActor(tmp);
            tmp.setX(-tmp.getWidth() / 2);
            addAction(TweenActions.createMoveBy(0, +100, 1, Interpolation.fade));
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // When the one-second move-by tween completes, it leaves the action list, and the
            // label then detaches from its parent.
            if (getActions().size == 0) {
                remove();
            }
        }
    }

}
