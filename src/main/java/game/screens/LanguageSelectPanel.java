/*
 * Popup panel holding two flag buttons, hidden until the supplied language button toggles it.
 * Choosing a flag hides the panel, writes the language code (1 for the id flag, 0 for the en flag)
 * to both the string table and the saved settings, and fires a CountingTask with value 1, which
 * MainMenuScreen listens for on the panel.
 */
package game.screens;

import app.counter.CountingTask;
import app.game.GameApp;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import widgets.Button;

public class LanguageSelectPanel extends Group {

    public LanguageSelectPanel(Actor languageButton) {
        setTransform(false);

        Actor bg = GameApp.createImage("out/lang_select_panel");
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());

        Actor idFlag = new Button(GameApp.createImage("out/flag_id"));
        addActor(idFlag);
        idFlag.setPosition(18, 13);

        Actor enFlag = new Button(GameApp.createImage("out/flag_en"));
        addActor(enFlag);
        enFlag.setPosition(135, 13);

        setVisible(false);

        // The listener sits on the outside button, so each click flips the panel's visibility even
        // though that button is not a child of this panel.
        languageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setVisible(!isVisible());
            }
        });

        idFlag.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setVisible(false);
                GameApp.strings.setLanguage(1);
                GameApp.settings.setLanguage(1);
                fire(new CountingTask(1));
            }
        });

        enFlag.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setVisible(false);
                GameApp.strings.setLanguage(0);
                GameApp.settings.setLanguage(0);
                fire(new CountingTask(1));
            }
        });
    }
}
