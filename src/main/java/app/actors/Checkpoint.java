package app.actors;

import app.game.GameApp;
import com.badlogic.gdx.physics.box2d.Body;
import geom.Interpolation;
import scene.Group;
import tween.TweenActions;
import widgets.Sprite;

public class Checkpoint extends Group {

    public int index;
    private Sprite lightSprite;
    private Body body;

    public Checkpoint(int index) {
        setTransform(false);
        this.index = index;

        Sprite tmp = GameApp.createImage("cp");
        addActor(tmp);
        // The group's size comes from the base sprite, and the light is centred against that
        // width.
        setSize(tmp.getWidth(), tmp.getHeight());

        lightSprite = GameApp.createImage("cp_light");
        addActor(lightSprite);
        lightSprite.setX((getWidth() - lightSprite.getWidth()) / 2);
        lightSprite.setY(36 + 47);

        // The light starts hidden and is shown only through hideLight.
        lightSprite.setVisible(false);
    }

    public void hideLight() {
        lightSprite.setVisible(true);
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public void deactivate() {
        // setBody must have been called first, or this throws a NullPointerException.
        body.setUserData(null);
        hideLight();
    }

    public static class CheckpointLabel extends Group {

        public CheckpointLabel() {
            setTransform(false);
            Sprite tmp = GameApp.createImage("cp_label");
            addActor(tmp);
            // The label is centred horizontally on the group's x. It rises 100 units over one unit
            // of act delta with fade easing.
            tmp.setX(-tmp.getWidth() / 2);
            addAction(TweenActions.createMoveBy(0, +100, 1, Interpolation.fade));
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            if (getPosition().y == 0) {
                remove();
            }
        }
    }

}
