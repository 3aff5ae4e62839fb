/*
 * Despite setEnd naming a point, it changes scale: begin records the actor's current scale, and
 * update interpolates it toward the end values.
 */
package tween;

public class PositionTween extends TweenBase {

    private float startX;
    private float startY;
    private float endX;
    private float endY;

    @Override
    protected void begin() {
        startX = actor.getScaleX();
        startY = actor.getScaleY();
    }

    @Override
    protected void update(float percent) {
        float x, y;
        if (percent == 0) {
            x = startX;
            y = startY;
        } else if (percent == 1) {
            x = endX;
            y = endY;
        } else {
            // For example, start 1, end 2 and percent 0.25 give a scale of 1.25.
            x = startX + (endX - startX) * percent;
            y = startY + (endY - startY) * percent;
        }
        actor.setScale(x, y);
    }

    public void setEnd(float x, float y) {
        this.endX = x;
        this.endY = y;
    }
}
