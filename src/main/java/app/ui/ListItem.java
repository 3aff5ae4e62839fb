/*
 * A Group whose maxX sets the scroll range for BaseScene.shiftItems parallax.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Group;

public class ListItem extends Group {
   public float maxX;
}
