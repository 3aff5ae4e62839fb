/*
 * Modal dialog telling the player how many stars a level needs. A full-size blank actor lies
 * beneath a centred 465 by 317 nine-patch panel holding a title, the message and an OK button; the
 * OK button only fires a CountingTask with value 0, leaving its listeners to deal with the dialog.
 */
package game.screens;

import app.counter.CountingTask;
import app.game.GameApp;
import com.badlogic.gdx.graphics.Color;
import app.ui.UiFactory;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import widgets.Button;

public class NotEnoughStarsDialog extends Group {

    public NotEnoughStarsDialog(float targetWidth, float targetHeight, int stars) {

        setTransform(false);


        setSize(targetWidth, targetHeight);

        // A plain Actor is touchable and hit-tested within its bounds, so taps anywhere outside
        // the panel land here instead of reaching actors behind the dialog.
        Actor blockActor = new Actor();
        blockActor.setSize(getWidth(), getHeight());
        addActor(blockActor);

        // The 50-unit borders keep the corners unstretched when the panel is resized.
        NinePatch panel2BG = new NinePatch(GameApp.findRegion("out/dialog2_bg"),
            50, 50, 50, 50);
        Actor panelBG = new Image(panel2BG);

        panelBG.setSize(465, 317);

        addActor(panelBG);
        panelBG.setX((getWidth() - panelBG.getWidth()) / 2);
        panelBG.setY((getHeight() - panelBG.getHeight()) / 2);

        Actor dialogTitle = GameApp.createImage("out/not_enough_stars");
        addActor(dialogTitle);

        dialogTitle.setX((getWidth() - dialogTitle.getWidth()) / 2);
        dialogTitle.setY(panelBG.getTop() - dialogTitle.getHeight() - 35);

        // With stars 12 the text is string 1, then " 12 ", then string 2, fitted into a 370 by 120
        // box.
        Actor messageText = UiFactory.createSizedImage(370, 120, GameApp.strings.get(1) + " "
            + stars + " " + GameApp.strings.get(2), GameApp.font32,
            new Color(0xffed0bff));
        addActor(messageText);

        messageText.setX((getWidth() - messageText.getWidth()) / 2);
        messageText.setY(dialogTitle.getY() - messageText.getHeight() - 30);

        Actor okButton = new Button(GameApp.createImage("out/ok_btn"));
        addActor(okButton);
        okButton.setX((getWidth() - okButton.getWidth()) / 2);
        okButton.setY(panelBG.getY() + 25);

        okButton.addListener(new ClickListener() {
                                 @Override
                                 public void clicked(InputEvent event, float x, float y) {
                                     fire(new CountingTask(0));
                                 }
                             }
        );
    }

}
