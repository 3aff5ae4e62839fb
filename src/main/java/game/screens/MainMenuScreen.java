/*
 * Main menu scene. It lays out the background, title, play button, sound toggle, language button
 * with its popup panel, a privacy-policy link and a tips button, and reports choices to its owner
 * through fireSimpleEvent codes: 1 for back or escape, 2 for play, 3 after a language is picked, 4
 * for tips.
 */
package game.screens;

import app.counter.CountingTaskListener;
import app.game.GameApp;
import app.game.SoundToggleWidget;
import app.ui.BaseScene;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import widgets.Button;

public class MainMenuScreen extends BaseScene {

    private Button playButton;

    @Override
    public boolean keyDown(int keyCode) {
        // back or escape key
        if (keyCode == 4 | keyCode == 111) {
            fireSimpleEvent(1);
            playButton.setVisible(false);
            return true;
        }
        return super.keyDown(keyCode);
    }

    @Override
    protected void setupContent() {
        addFitted(GameApp.createImage("bgs/intro_bg"), true, false);

        Actor title = GameApp.createImage("out/title");
        this.addActor(title);
        title.setX(20);
        // The title sits 20 units in from the left and top edges.
        title.setY(this.getHeight() - title.getHeight() - 20);

        playButton = new Button(GameApp.createImage("out/play_btn"));
        addActor(playButton);
        playButton.setY(20);
        centerX(playButton);

        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                fireSimpleEvent(2);
                GameApp.soundPlayer.play("click.ogg");
            }
        });

        Actor soundToggle = new SoundToggleWidget();
        addActor(soundToggle);

        soundToggle.setX(getWidth() - soundToggle.getWidth() - 25);
        soundToggle.setY(getHeight() - soundToggle.getHeight() - 25);

        Actor languageButton = new Button(GameApp.createImage("out/lang_btn"));
        // The language button sits 25 units left of the sound toggle, both 25 below the top edge.
        languageButton.setX(soundToggle.getX() - languageButton.getWidth() - 25);
        languageButton.setY(getHeight() - languageButton.getHeight() - 25);

        // The panel is added before the language button, so the button is drawn above it and stays
        // clickable where the panel overlaps it.
        Actor languagePanelOverlay = new LanguageSelectPanel(languageButton);
        addActor(languagePanelOverlay);
        // The panel's right and top edges end 6 past the button's, so it covers the button's
        // corner and opens leftward and downward from it.
        languagePanelOverlay.setX(languageButton.getRight() - languagePanelOverlay.getWidth() + 6);
        languagePanelOverlay.setY(languageButton.getTop() - languagePanelOverlay.getHeight() + 6);

        addActor(languageButton);

        languagePanelOverlay.addListener(new CountingTaskListener() {
            @Override
            protected void onValueChanged(int value, Actor source) {
                // Both flags in the panel fire value 1.
                if (value == 1) {
                    fireSimpleEvent(3);
                }
            }
        });

        Actor privacy_policy_btn = new Button(GameApp.createImage("out/privacy_policy"));
        addActor(privacy_policy_btn);
        // Bottom-right corner, 20 in from each edge; the tips button takes the matching
        // bottom-left spot.
        privacy_policy_btn.setPosition(getWidth() - privacy_policy_btn.getWidth() - 20, 20);

        privacy_policy_btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("http://games.example/privacy_policy.txt");
            }
        });

        Actor tipsButton = new Button(GameApp.createImage("out/tips_btn"));
        addActor(tipsButton);
        tipsButton.setPosition(20, 20);
        tipsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                fireSimpleEvent(4);
            }
        });
    }

}
