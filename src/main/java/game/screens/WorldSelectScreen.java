/*
 * Level-select scene with three worlds of ten levels each. addWorld builds each world as a 2 by 5
 * grid of LevelButtons on a padded panel, offset one screen width per world inside
 * worldsContainer, adds a fitted background per world and sums saved stars into totalStars. The
 * next and previous buttons step the static currentWorld, and scrollToWorld slides the container
 * and crossfades the backgrounds. A level click either opens NotEnoughStarsDialog or fires event 2
 * with the level number; back or escape fires event 1.
 */
package game.screens;

import app.counter.CountingTaskListener;
import app.game.GameApp;
import com.badlogic.gdx.graphics.Color;
import app.ui.BaseScene;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import widgets.Button;

public class WorldSelectScreen extends BaseScene {

    private Group worldsContainer;
    /**
     * Shared by every LevelButton; LevelButton retargets its events to itself, so the cast holds,
     * and locked buttons take no touches, so only unlocked levels get here.
     */
    private ClickListener levelClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            LevelButton btn = (LevelButton) event.getTarget();
            // totalStars counts stars from all built worlds. Level 6 requires 12, so with 10 stars
            // collected the dialog opens showing 12; levels without a requirement have 0 and
            // always pass.
            if (totalStars < btn.getStars()) {
                consumeInput = false;
                NotEnoughStarsDialog dialog = new NotEnoughStarsDialog(getWidth(),
                    getHeight(), btn.getStars());
                addToChildren(dialog);
                // Any value from the dialog, including the 0 its OK button sends, runs layoutActor
                // on it and sets consumeInput back.
                dialog.addListener(new CountingTaskListener() {
                    @Override
                    protected void onValueChanged(int value, Actor source) {
                        layoutActor(dialog);
                        consumeInput = true;
                    }
                });
            } else {
                fireEvent(2, btn.requiredStars);
            }

            GameApp.soundPlayer.play("click.ogg");
        }
    };
    private int unlockedLevel;
    private int totalStars;
    private Button nextWorldButton;
    private Button previousWorldButton;
    /**
     * Static, so the selected world, counted from 1, carries over to the next instance of this
     * screen.
     */
    private static int currentWorld = 1;

    /**
     * Number of addWorld calls; scrollToWorld hides the next button on that world.
     */
    private int worldsBuilt = 0;
    private Array<Image> worldBackgrounds = new Array<Image>();
    /**
     * Set by each addWorld to its last level number, so after setupContent it is 30.
     */
    public static int lastLevel;

    @Override
    public boolean keyDown(int keyCode) {
        // back or escape key
        if (keyCode == 4 | keyCode == 111) {
            fireSimpleEvent(1);
            return true;
        }
        return super.keyDown(keyCode);
    }


    private void scrollToWorld(boolean animate) {
        // Each world sits one screen width further right; with a width of 800 and world 3 the
        // container goes to -1600.
        float destX = -(currentWorld - 1) * getWidth();

        int k = 0;
        int target = currentWorld - 1;
        // Without animation the position and background alphas are set at once; with it the
        // container moves over 0.5 seconds and the backgrounds fade over 0.3.
        if (!animate) {
            worldsContainer.setX(destX);
            for (k = 0; k < worldBackgrounds.size; k++) {
                Image bg = worldBackgrounds.get(k);
                Color col = bg.getColor();
                if (k == target) {
                    col.a = 1;
                } else {
                    col.a = 0;
                }
            }
        } else {
            worldsContainer.addAction(Actions.moveTo(destX, worldsContainer
                .getY(), 0.5f, Interpolation.fade));
            for (k = 0; k < worldBackgrounds.size; k++) {
                Image bg = worldBackgrounds.get(k);
                if (k == target) {
                    bg.addAction(Actions.alpha(1, 0.3f));
                } else {
                    bg.addAction(Actions.alpha(0, 0.3f));
                }
            }
        }

        previousWorldButton.setVisible(true);
        nextWorldButton.setVisible(true);

        // World 1 hides previous and the last built world hides next; with a single world both
        // stay hidden.
        if (currentWorld == 1) {
            previousWorldButton.setVisible(false);
        }
        if (currentWorld == worldsBuilt) {
            nextWorldButton.setVisible(false);
        }
    }

    private void addWorld(int lvl, boolean situationComing) {
        worldsBuilt++;
        int col = 0;
        int row = 0;
        int k = 0;
        Table collection = new Table();
        collection.defaults().pad(25f, 15f, 25f, 15f);
        // First level of world lvl: world 2 gives 11, so its buttons run 11 to 20.
        int l = (lvl - 1) * 10 + 1;
        k = l;
        for (row = 0; row < 2; row++) {
            for (col = 0; col < 5; col++) {
                LevelButton btn = new LevelButton(k);
                btn.addListener(levelClickListener);
                int stars = GameApp.settings.getStars(k);
                // Stars are summed for every built level, locked or not, so the total is complete
                // only after all worlds are built, which setupContent does before any click.
                totalStars += stars;

                if (k <= unlockedLevel) {
                    btn.setLocked(false);
                    btn.showStars(stars);
                } else {
                    btn.setLocked(true);
                }
                // levels that need a number of collected stars to be played
                if (k == 6) btn.setStars(12);
                if (k == 11) btn.setStars(24);
                if (k == 16) btn.setStars(35);
                collection.add(btn);
                k++;
            }
            collection.row();
        }

        lastLevel = k - 1;

        collection.pack();

        NinePatch whiteRight = new NinePatch(GameApp.findRegion("out/level_icon_container_bg"),
            30, 30, 30, 30);

        Actor bg = new Image(whiteRight);
        bg.setSize(collection.getWidth() + 40, collection.getHeight() + 40);

        worldsContainer.addActor(bg);

        centerX(bg);

        // Centred for world 1, then shifted by whole screen widths: world 3 moves 2 widths right.
        bg.moveBy(getWidth() * (lvl - 1), 0);

        worldsContainer.addActor(collection);
        collection.setX(bg.getX() + (bg.getWidth() - collection.getWidth()) / 2);
        collection.setY(bg.getY() + (bg.getHeight() - collection.getHeight()) / 2);

        // A coming-soon world gets a second panel over the grid and a rotated label, both shifted
        // the same way, and a black background.
        if (situationComing) {
            NinePatch whiteRight2 = new NinePatch(GameApp.findRegion("out/level_icon_container_bg2"),
                30, 30, 30, 30);
            bg = new Image(whiteRight2);
            bg.setSize(collection.getWidth() + 40, collection.getHeight() + 40);

            worldsContainer.addActor(bg);
            centerX(bg);
            bg.moveBy(getWidth() * (lvl - 1), 0);

            Actor comingSoon = GameApp.createImage("out/coming_soon");
            worldsContainer.addActor(comingSoon);
            centerX(comingSoon);
            comingSoon.setY(20);
            comingSoon.setRotation(30f);
            comingSoon.moveBy(getWidth() * (lvl - 1), 0);
        }

        worldsContainer.setHeight(bg.getHeight());

        String bgImage = "bgs/world" + lvl + "_bg";
        if (situationComing) {
            bgImage = "bgs/black_bg";
        }

        Image b = GameApp.createImage(bgImage);
        worldBackgrounds.add(b);
        // Backgrounds are added in world order, so index k of worldBackgrounds belongs to world
        // k+1, which scrollToWorld relies on.
        addFitted(b, true, false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // render already steps the scheduler; the world backgrounds' crossfade needs their group.
        disabledGroup.act(delta);
    }

    public void positionNavButtons() {
        // Returns until setupContent has created the container and both nav buttons.
        if (worldsContainer == null) return;

        if (nextWorldButton == null) return;

        if (previousWorldButton == null) return;

        // Centres the container and nav buttons vertically in the height left after
        // GameApp.loadProgress; with height 480, loadProgress 80 and a 300-high container, the
        // container sits at y 50.
        float availableHeight = getHeight() - GameApp.loadProgress;

        worldsContainer.setY((availableHeight - worldsContainer.getHeight()) / 2);

        nextWorldButton.setY((availableHeight - nextWorldButton.getHeight()) / 2);
        previousWorldButton.setY((availableHeight - previousWorldButton.getHeight()) / 2);
    }

    @Override
    protected void setupContent() {
        blockStage = true;
        autoFit = false;

        unlockedLevel = GameApp.settings.getUnlockedLevel();

        worldsContainer = new Group();
        worldsContainer.setTransform(false);
        addActor(worldsContainer);

        // Worlds are built before the nav buttons exist, and scrollToWorld, which needs those
        // buttons, runs last.
        addWorld(1, false);
        addWorld(2, false);
        addWorld(3, true);

        int k = 0;
        // All backgrounds start transparent; scrollToWorld(false) then makes only the current one
        // opaque.
        for (k = 0; k < worldBackgrounds.size; k++) {
            Image bg = worldBackgrounds.get(k);
            bg.getColor().a = 0;
        }

        nextWorldButton = new Button(GameApp.createImage("out/next_world_btn"));
        addActor(nextWorldButton);

        nextWorldButton.setX(getWidth() - nextWorldButton.getWidth() - 10);

        nextWorldButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                currentWorld++;
                scrollToWorld(true);
                GameApp.soundPlayer.play("click.ogg");
            }
        });

        previousWorldButton = new Button(GameApp.createImage("out/next_world_btn"));
        // Mirrored copy of the next-world art. The flip is about the left edge, so the image draws
        // leftward from x, and an x of width plus 10 puts it 10 from the screen edge; transform is
        // enabled so the scale takes effect when drawing.
        previousWorldButton.setScaleX(-1f);
        addActor(previousWorldButton);

        previousWorldButton.setX(previousWorldButton.getWidth() + 10);
        previousWorldButton.setTransform(true);

        previousWorldButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                currentWorld--;
                scrollToWorld(true);
                GameApp.soundPlayer.play("click.ogg");
            }
        });

        Actor backButton = new Button(GameApp.createImage("out/back_btn"));
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                fireSimpleEvent(1);
            }
        });
        addActor(backButton);

        backButton.setX(10);
        backButton.setY(this.getHeight() - backButton.getHeight() - 10);

        positionNavButtons();

        scrollToWorld(false);
    }
}
