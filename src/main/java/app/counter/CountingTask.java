/*
 * A scene2d event that carries an int count and never bubbles; reset overwrites the count with
 * -999 before the base reset runs.
 */
package app.counter;

import com.badlogic.gdx.scenes.scene2d.Event;

public class CountingTask extends Event {
    private int value;

    public CountingTask(int initialCount) {
        value = initialCount;
        setBubbles(false);
    }

    @Override
    public void reset() {
        value = -999;
        super.reset();
    }

    public int getValue() {
        return value;
    }
}
