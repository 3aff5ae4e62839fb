/*
 * Moves the actor in a straight line from its position at begin to the end point. The same
 * alignment value, curve, is used to read the start and to set each position, so both refer to one
 * point of the actor.
 */
package tween;

public class MoveToTween extends TweenBase {

    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private int curve = 12;

    @Override
    protected void begin() {
        startX = actor.getX(curve);
        startY = actor.getY(curve);
    }

    @Override
    public void reset() {
        super.reset();
        curve = 12;
    }

    @Override
    protected void update(float percent) {
        float x, y;
        // The endpoints are assigned directly, so progress 0 and 1 land exactly on the start and
        // end.
        if (percent == 0) {
            x = startX;
            y = startY;
        } else if (percent == 1) {
            x = endX;
            y = endY;
        } else {
            x = startX + (endX - startX) * percent;
            y = startY + (endY - startY) * percent;
        }
        actor.setPosition(x, y, curve);
    }

    public void setEnd(float x, float y) {
        this.endX = x;
        this.endY = y;
    }

}
