/*
 * Turns absolute progress into increments: each update passes the change in percent since the
 * previous step, counting from 0 at begin.
 */
package tween;

public abstract class DeltaValueTween extends TweenBase {

    private float lastValue;

    @Override
    protected void begin() {
        lastValue = 0;
    }

    @Override
    protected void update(float percent) {
        applyDelta(percent - lastValue);
        lastValue = percent;
    }

    protected abstract void applyDelta(float deltaValue);

}
