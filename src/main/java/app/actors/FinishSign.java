package app.actors;

import app.game.GameApp;
import scene.Group;
import widgets.Sprite;

public class FinishSign extends Group {

    private Sprite signSprite;

    public FinishSign() {
        setTransform(false);

        Sprite tmp = GameApp.createImage("finish_sign");
        addActor(tmp);
        setSize(tmp.getWidth(), tmp.getHeight());

        signSprite = GameApp.createImage("finish_sign2");
    }

    public void hide() {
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
