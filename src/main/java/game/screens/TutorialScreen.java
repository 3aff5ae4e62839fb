/*
 * Paged tutorial scene. setupContent picks three page textures by language (code 1 loads the _id
 * images), wraps each in a TutorialPage and lines the pages up in one container, a screen width
 * apart. The Next button slides the container one page left per click and fires event 0 once it
 * passes the last page; the last page's OK button leads to event 1, back or escape fires event 0,
 * and clearStage releases the page textures.
 */
package game.screens;

import app.counter.CountingTask;
import app.counter.CountingTaskListener;
import app.game.GameApp;
import com.badlogic.gdx.graphics.Texture;
import app.ui.BaseScene;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import widgets.Button;

public class TutorialScreen extends BaseScene {

    private int pageIndex = 0;
    private Array<TutorialPage> pages;
    private Group pagesContainer;

    private void addPage(String texFile, boolean last) {
        // Loaded straight from a file, so the page keeps and disposes this texture itself; linear
        // filtering smooths it when scaled.
        Texture data = new Texture(Gdx.files.internal(texFile));
        data.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        TutorialPage page = new TutorialPage(data);

        if (last) {
            page.addOkButton();
        }

        pages.add(page);

        // The last page's OK button fires value 0, which becomes scene event 1.
        page.addListener(new CountingTaskListener() {
            @Override
            protected void onValueChanged(int i, Actor actor) {
                if (i == 0) {
                    fireSimpleEvent(1);
                }
            }
        });
    }

    private void nextPage() {
        pageIndex++;

        // With three pages, the first two clicks move to pages 1 and 2, and the third makes
        // pageIndex 3, firing event 0 without moving.
        if (pageIndex == pages.size) {
            fireSimpleEvent(0);
            return;
        }

        // For a width of 800 and pageIndex 2 the container slides to -1600 over 0.3 seconds.
        float destX = -pageIndex * getWidth();
        pagesContainer.addAction(Actions.moveTo(destX, pagesContainer
            .getY(), 0.3f, Interpolation.fade));


    }

    @Override
    public boolean keyDown(int keyCode) {
        // back or escape key
        if (keyCode == 4 | keyCode == 111) {
            fireSimpleEvent(0);
            return true;
        }
        return super.keyDown(keyCode);
    }

    @Override
    protected void setupContent() {
        Image bgImage = GameApp.createImage("bgs/intro_bg");
        addFitted(bgImage, true, false);

        pages = new Array<TutorialPage>();

        if (GameApp.strings.getLanguage() == 1) {
            addPage("instructions/level1_id.png", false);
            addPage("instructions/level3_id.png", false);
            addPage("instructions/star_id.png", true);
        } else {
            addPage("instructions/level1.png", false);
            addPage("instructions/level3.png", false);
            addPage("instructions/star.png", true);
        }

        pagesContainer = new Group();
        addActor(pagesContainer);

        int k = 0;
        for (TutorialPage page : pages) {
            float xx = k * getWidth();
            pagesContainer.addActor(page);
            // Each page is centred in its own screen-wide slot: page k starts at k times the width
            // plus half the width left over.
            page.setY((getHeight() - page.getHeight()) / 2);
            page.setX(xx + (getWidth() - page.getWidth()) / 2);
            k++;
            // The container grows one screen width per page, ending three widths wide.
            pagesContainer.setWidth(k * getWidth());
        }

        Actor nextButton = new Button(GameApp.createImage("out/next2_btn"));
        addActor(nextButton);
        nextButton.setPosition(getWidth() - nextButton.getWidth() - 20, 40);

        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                nextPage();
            }
        });
    }

	@Override
	public void clearStage() {
		// Frees each page's texture loaded in addPage.
		for (TutorialPage page: pages) {
			page.dispose();
		}
		super.clearStage();
	}

	/**
     * contains a page 'canvas' group
     */
    private class TutorialPage extends Group {

        /**
         * Kept so dispose can free the texture shown by the page's Image.
         */
        private Texture texture;


        public TutorialPage(Texture texture) {
            this.texture = texture;

            NinePatch whiteRight = new NinePatch(GameApp.findRegion("out/level_icon_container_bg"),
                30, 30, 30, 30);

            Actor whiteBg = new Image(whiteRight);

            Actor sprite = new Image(texture);

            // The background is 80 larger than the texture in each dimension, leaving a 40-unit
            // border on every side, where the sprite is placed at 40,40.
            whiteBg.setSize(sprite.getWidth() + 80, sprite.getHeight() + 80);
            addActor(whiteBg);

            setSize(whiteBg.getWidth(), whiteBg.getHeight());

            addActor(sprite);
            sprite.setPosition(40, 40);
        }

        public void addOkButton() {
            Actor okBtn = new Button(GameApp.createImage("out/ok2_btn"));
            addActor(okBtn);
            okBtn.setX((getWidth() - okBtn.getWidth()) / 2);
            // A negative y puts the button 70 units below the page's bottom edge, outside the
            // page's size.
            okBtn.setY(-70);

            okBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    fire(new CountingTask(0));
                }
            });
        }

		public void dispose () {
			texture.dispose();
		}
    }
}
