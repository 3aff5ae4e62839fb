/*
 * Listens for scene2d events and passes the value and target of each CountingTask to
 * onValueChanged. It reports every event, of any type, as handled by returning true.
 */
package app.counter;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

public class CountingTaskListener implements EventListener {
    protected void onValueChanged(int value, Actor target) {
        throw new NullPointerException();
    }

    @Override
    public boolean handle(Event composite) {
        if (composite instanceof CountingTask) {
            onValueChanged(((CountingTask) composite).getValue(), composite.getTarget());
        }

        return true;
    }
}
