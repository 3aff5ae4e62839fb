/*
 * Wraps one actor in an untransformed group of the same size, so input on that area goes to the
 * group.
 */
package widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A group that shows the actor it is given and takes clicks. It takes that actor's size, so a
 * touch anywhere on it reaches the listeners added to the button, even where the actor itself
 * is not touchable.
 */
public class Button extends Group {

    public Button(Actor content) {
        // Off, as on a scene2d Button; a caller that scales the button turns it on.
        setTransform(false);
        // The size is read once, so resizing the content later leaves the button's bounds as they
        // were.
        setSize(content.getWidth(), content.getHeight());
        addActor(content);
    }
}
