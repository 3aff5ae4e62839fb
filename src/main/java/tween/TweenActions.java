/*
 * Builds pooled tween actions. create takes an instance from the shared pool for the class and
 * attaches that pool to it. Each helper then sets the end values, the duration and the
 * interpolation. The attached pool is where the action returns once it is detached, and TweenBase
 * detaches it while a step runs.
 */
package tween;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class TweenActions {

    public static <T extends Action> T create(Class<T> objectType) {
        Pool<T> pool = Pools.get(objectType);
        // A recycled instance has been reset, which clears interpolation and, for alpha tweens,
        // the color target. The helpers set the remaining fields themselves.
        T action = pool.obtain();
        action.setPool(pool);
        return action;
    }

    public static SingleValueTween createLinear(float endValue, float duration) {
        // A null interpolation makes TweenBase use the raw linear progress.
        return createLinearWith(endValue, duration, null);
    }

    public static SingleValueTween createLinearWith(float endValue, float duration, Interpolation interpolation) {
        SingleValueTween tween = create(SingleValueTween.class);
        tween.setEndValue(endValue);
        tween.setDuration(duration);
        tween.setInterpolation(interpolation);
        return tween;
    }

    public static MoveByTween createMoveBy(float dx, float dy, float duration, Interpolation interpolation) {
        MoveByTween tween = create(MoveByTween.class);
        tween.setMove(dx, dy);
        tween.setDuration(duration);
        tween.setInterpolation(interpolation);
        return tween;
    }

    public static MoveToTween createMoveTo(float endX, float endY, float duration, Interpolation interpolation) {
        MoveToTween tween = create(MoveToTween.class);
        tween.setEnd(endX, endY);
        tween.setDuration(duration);
        tween.setInterpolation(interpolation);
        return tween;
    }

    /**
     * The PositionTween built here scales the actor rather than moving it.
     */
    public static PositionTween createPosition(float endX, float endY, float duration, Interpolation interpolation) {
        PositionTween tween = create(PositionTween.class);
        tween.setEnd(endX, endY);
        tween.setDuration(duration);
        tween.setInterpolation(interpolation);
        return tween;
    }

}
