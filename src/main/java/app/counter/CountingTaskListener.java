package app.counter;

import r1.b_2;
import r1.d_2;

public class CountingTaskListener implements d_2 {
    /**
     * Subclasses must override this, because the base version always throws.
     */
    protected void onValueChanged(int mValue, b_2 composite) {
        throw new NullPointerException();
    }

    @Override
    public boolean a(r1.c_2 composite) {
        // Composites that are not a CountingTask are ignored, and the method always returns true.
        if (composite instanceof CountingTask) {
            onValueChanged(((CountingTask) composite).getValue(), composite.d());
        }

        return true;
    }
}
