/*
 * Level-select tile made of a locked or unlocked icon, the level number and three star slots, all
 * inside a Button. Callers set the lock state, lit stars and star requirement separately; a
 * capture listener makes events from inside the tile report this LevelButton as their target, and
 * draw skips tiles outside the stage's horizontal range.
 */
package game.screens;

import app.game.GameApp;
import com.badlogic.gdx.graphics.Color;
import app.ui.UiFactory;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import widgets.Button;

public class LevelButton extends Group {

    /**
     * Holds the level number: the label shows it, WorldSelectScreen passes each level index here
     * and sends it on when the level is chosen.
     */
    public int requiredStars;
    /**
     * Stars needed to play this level, compared with the collected total by WorldSelectScreen;
     * stays 0 unless setStars is called.
     */
    private int stars;

    private Image icon;
    private Label levelLabel;

    private Image star1, star2, star3;
    private Button button;
    private Group container = new Group();

    public LevelButton(final int requiredStars) {
        this.requiredStars = requiredStars;

        setTransform(false);

        container = new Group();
        container.setTransform(false);

        icon = GameApp.createImage("out/icon_locked");
        container.addActor(icon);

        setSize(icon.getWidth(), icon.getHeight());
        container.setSize(icon.getWidth(), icon.getHeight());

        levelLabel = UiFactory.createImage(Integer.toString(requiredStars), GameApp.font42, new Color(255));
        container.addActor(levelLabel);
        levelLabel.setX((getWidth() - levelLabel.getWidth()) / 2);
        levelLabel.setY(24);

        star1 = GameApp.createImage("out/icon_star_off");
        star2 = GameApp.createImage("out/icon_star_off");
        star3 = GameApp.createImage("out/icon_star_off");

        // The middle star is placed first at y 12 so the outer two can be positioned from it:
        // star1 ends at its left edge, star3 starts at its right edge.
        container.addActor(star2);
        star2.setY(12);
        star2.setX((getWidth() - star2.getWidth()) / 2);

        container.addActor(star1);
        star1.setY(star2.getY());
        star1.setX(star2.getX() - star1.getWidth());

        container.addActor(star3);
        star3.setY(star2.getY());
        star3.setX(star2.getRight());

        button = new Button(container);
        addActor(button);
        // Capture listeners run before the event reaches the inner image, so retargeting here lets
        // listeners on this tile, such as the shared click listener in WorldSelectScreen, cast
        // event.getTarget() to LevelButton.
        button.addCaptureListener(new EventListener() {
            @Override
            public boolean handle(Event e) {
                e.setTarget(LevelButton.this);
                return true;
            }

        });
    }

    public int getStars() {
        return stars;
    }

    public void setLocked(boolean value) {
        if (value) {
            icon.setDrawable(new TextureRegionDrawable(GameApp.findRegion("out/icon_locked")));
            // Disabled touch also blocks hits on the children, so a locked tile never reports
            // clicks.
            setTouchable(Touchable.disabled);
            star1.setVisible(false);
            star2.setVisible(false);
            star3.setVisible(false);
        } else {
            icon.setDrawable(new TextureRegionDrawable(GameApp.findRegion("out/icon")));
            setTouchable(Touchable.enabled);
            star1.setVisible(true);
            star2.setVisible(true);
            star3.setVisible(true);
        }
    }

    public void setStars(int value) {
        stars = value;
    }

    /**
     * Lights slots cumulatively: a count of 2 turns on star1 and star2, anything above 3 lights
     * all three, and zero or negative lights none; a lit star is never switched back off.
     */
    public void showStars(int count) {
        if (count == 0) return;
        if (count > 0) {
            star1.setDrawable(new TextureRegionDrawable(GameApp.findRegion("out/icon_star_on")));
        }
        if (count > 1) {
            star2.setDrawable(new TextureRegionDrawable(GameApp.findRegion("out/icon_star_on")));
        }
        if (count > 2) {
            star3.setDrawable(new TextureRegionDrawable(GameApp.findRegion("out/icon_star_on")));
        }
    }

    @Override
    public void draw(Batch g, float parentAlpha) {
        // skip drawing when the button lies outside the visible stage width
        float currentX = getX();
        // Adds each ancestor's x to get the stage x, ignoring scale and rotation. With a width of
        // 100, x -150 is skipped while -50 is still drawn because part of the tile shows.
        Actor parent = this.getParent();
        while (parent != null) {
            currentX += parent.getX();
            parent = parent.getParent();
        }
        if (currentX < -getWidth()) {
            return;
        }
        if (currentX > getStage().getWidth()) {
            return;
        }
        super.draw(g, parentAlpha);
    }
}
