/*
 * Moves the actor by its share of the set offset each step, so the steps add up to the full move
 * once progress reaches 1.
 */
package tween;

public class MoveByTween extends DeltaValueTween {

    private float moveX;
    private float moveY;

    @Override
    protected void applyDelta(float deltaValue) {
        actor.moveBy(moveX * deltaValue, moveY * deltaValue);
    }

    public void setMove(float dx, float dy) {
        this.moveX = dx;
        this.moveY = dy;
    }

}
