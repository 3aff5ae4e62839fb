/*
 * Checks TweenBase through the tweens TweenActions creates. Each tween is either added to an Actor
 * and advanced by Actor.act, or bound with setActor and stepped with its own act(delta), which
 * returns true once it has finished. A finished tween is dropped from the actor's actions.
 */
package tween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TweenBaseTest {

    private static final float EPS = 1e-4f;

    // A tween added to an actor moves it by the elapsed share of the duration and ends at the goal.
    @Test
    public void percentIsElapsedOverDuration() {
        Actor actor = new Actor();
        actor.addAction(TweenActions.createMoveTo(100, 40, 2f, null));

        actor.act(0.5f);
        // 0.5 s of 2 s is 25%, so the actor moves from 0,0 to 25,10 on the way to 100,40.
        assertEquals(25f, actor.getX(), EPS);
        assertEquals(10f, actor.getY(), EPS);

        actor.act(1.6f);
        // 2.1 s in all passes the 2 s duration; the actor ends at 100 rather than overshooting.
        assertEquals(100f, actor.getX(), EPS);
        assertEquals(40f, actor.getY(), EPS);
        assertEquals(0, actor.getActions().size);
    }

    @Test
    public void interpolationShapesThePercent() {
        Actor actor = new Actor();
        actor.addAction(TweenActions.createLinearWith(0f, 1f, Interpolation.pow2In));

        actor.act(0.5f);
        // pow2In(0.5) = 0.25, so the alpha falls from 1 by a quarter.
        assertEquals(0.75f, actor.getColor().a, EPS);
    }

    // Reverse mirrors the interpolated percent, and restart keeps it for a replay.
    @Test
    public void reverseMirrorsTheInterpolatedPercent() throws Exception {
        Actor actor = new Actor();
        MoveToTween tween = TweenActions.createMoveTo(100, 0, 1f, Interpolation.pow2In);
        Field reverse = TweenBase.class.getDeclaredField("reverse");
        reverse.setAccessible(true);
        // reverse is set by reflection, as no setter is used here.
        reverse.setBoolean(tween, true);
        tween.setActor(actor);

        assertFalse(tween.act(0.5f));
        // pow2In(0.5) is 0.25 and reversing mirrors it to 0.75, so x is 75.
        assertEquals(75f, actor.getX(), EPS);
        assertTrue(tween.act(0.5f));
        assertEquals(0f, actor.getX(), EPS);

        // restart keeps the reverse flag, so the replay passes 75 again at the same half-way
        // point.
        tween.restart();
        tween.act(0.5f);
        assertEquals(75f, actor.getX(), EPS);
    }

    @Test
    public void zeroDurationEndsOnTheFirstAct() {
        Actor actor = new Actor();
        MoveToTween tween = TweenActions.createMoveTo(30, 50, 0f, null);
        tween.setActor(actor);

        // With a zero duration even an act of 0 s finishes the tween and puts the actor at the
        // goal.
        assertTrue(tween.act(0f));
        assertEquals(30f, actor.getX(), EPS);
        assertEquals(50f, actor.getY(), EPS);

        // A finished tween changes nothing more.
        actor.setPosition(0, 0);
        // The finished tween keeps reporting true and no longer moves the actor.
        assertTrue(tween.act(0.1f));
        assertEquals(0f, actor.getX(), EPS);
    }
}
