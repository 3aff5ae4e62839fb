/*
 * Base of the tween actions. The first act call runs begin, and each call adds delta to the
 * elapsed time and turns it into 0..1 progress. Progress is optionally eased and reversed before
 * reaching the subclass's update, and act returns true once elapsed reaches duration. restart
 * rewinds the tween.
 */
package tween;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;

public abstract class TweenBase extends Action {

    private float duration;
    private Interpolation interpolation;
    private float elapsed;
    private boolean done;
    private boolean started;
    private boolean reverse;

    @Override
    public boolean act(float delta) {
        // Once finished, the tween reports done without calling update again until restart.
        if (done) {
            return true;
        }
        // The pool is detached for the step and restored in finally, even if begin or update
        // throws.
        Pool<?> pool = getPool();
        setPool(null);
        try {
            if (!started) {
                begin();
                started = true;
            }
            elapsed += delta;
            done = (elapsed >= duration);
            // Completion forces progress to exactly 1. For example, duration 1 with 0.4 elapsed
            // gives 0.4, and a zero duration finishes on the first step without dividing.
            float percent = done ? 1f : elapsed / duration;
            if (interpolation != null) {
                percent = interpolation.apply(percent);
            }
            update(reverse ? 1f - percent : percent);
            if (done) {
                onFinished();
            }
            return done;
        } finally {
            setPool(pool);
        }
    }

    @Override
    public void restart() {
        elapsed = 0f;
        started = false;
        done = false;
    }

    protected void onFinished() {
    }

    protected abstract void begin();

    protected abstract void update(float percent);

    @Override
    public void reset() {
        super.reset();
        reverse = false;
        interpolation = null;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setInterpolation(Interpolation interpolation) {
        this.interpolation = interpolation;
    }
}
