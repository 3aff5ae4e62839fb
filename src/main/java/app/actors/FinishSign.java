package app.actors;

import app.game.GameApp;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class FinishSign extends Group {

    private Image signSprite;

    public FinishSign() {
        setTransform(false);

        Image tmp = GameApp.createImage("finish_sign");
        addActor(tmp);
        setSize(tmp.getWidth(), tmp.getHeight());

        signSprite = GameApp.createImage("finish_sign2");
    }

    public void hide() {
    }

    /**
     * Sets the sign up for a new run once the level is built: the sign goes behind everything and
     * its front piece on top of the rider, who passes between them.
     */
    public void reset() {
        showSign();
    }

    /**
     * Moving this to index 0 draws it behind its siblings. The second sprite goes on top, offset
     * by (1.5, -5). A parent is required.
     */
    public void showSign() {
        getParent().addActorAt(0, this);
        signSprite.setY(getY() - 5);
        signSprite.setX(getX() + 1.5f);
        getParent().addActor(signSprite);
    }
}
