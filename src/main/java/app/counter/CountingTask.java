package app.counter;

import r1.c_2;

public class CountingTask extends c_2 {
    private int value;

    public CountingTask(int initialCount) {
        value = initialCount;
        j(false);
    }

    @Override
    public void i() {
        // After i(), getValue() returns -999.
        value = -999;
        super.i();
    }

    public int getValue() {
        return value;
    }
}
