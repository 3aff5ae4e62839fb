/*
 * Tweens an alpha channel. begin uses the actor's color unless a target is already set and records
 * its alpha, and update moves that alpha toward endValue.
 */
package tween;

import com.badlogic.gdx.graphics.Color;

public class SingleValueTween extends TweenBase {

    private Color target;
    private float startValue;
    private float endValue;

    @Override
    protected void begin() {
        if (target == null) {
            target = actor.getColor();
        }
        startValue = target.a;
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing target makes a pooled tween pick up its new actor's color at the next begin.
        target = null;
    }

    @Override
    protected void update(float percent) {
        if (percent == 0) {
            target.a = startValue;
        } else if (percent == 1) {
            target.a = endValue;
        } else {
            target.a = startValue + (endValue - startValue) * percent;
        }
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

}
