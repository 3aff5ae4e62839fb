/*
 * Tests SteeringAgent driving an 800 x 480 OrthographicCamera. It checks easing toward a followed
 * actor, standing still when the target is inside the stop radius, clamping the view inside world
 * bounds by setPosition and by steering, and a zoom tween that ends exactly on its value.
 */
package actors;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxNativesLoader;

public class SteeringAgentTest {
	private OrthographicCamera camera;
	private SteeringAgent agent;
	private Actor target;

	@BeforeClass
	public static void loadNatives() {
		GdxNativesLoader.load(); // the camera's matrices
	}

	@Before
	public void setUp() {
		camera = new OrthographicCamera(800, 480);
		agent = new SteeringAgent(camera);
		target = new Actor();
	}

	@Test
	public void easesTowardTheTarget() {
		target.setPosition(500, 0);
		agent.follow(target);
		// gain 6: each step covers 6 * delta of the remaining distance (less the stop radius)
		agent.updateSteering(1 / 60f);
		// At 1/60 s each step covers a tenth of the distance. 500 gives 50, then a tenth of the
		// remaining 450 gives 95.
		assertEquals(50, camera.position.x, 0.01f);
		agent.updateSteering(1 / 60f);
		assertEquals(95, camera.position.x, 0.01f);
		assertEquals(0, camera.position.y, 0.001f);
	}

	@Test
	public void stopsWithinTheStopRadius() {
		target.setPosition(3, 3);
		agent.setTarget(target, 0, 0);
		agent.updateSteering(1 / 60f);
		// The target at (3, 3) lies inside the stop radius, so the camera does not move at all.
		assertEquals(0, camera.position.x, 0);
		assertEquals(0, camera.position.y, 0);
	}

	@Test
	public void keepsTheViewInsideTheBounds() {
		agent.setBounds(new Rectangle(0, 0, 2000, 1000));
		agent.setPosition(-100, 5000);
		// The view's centre stays half the viewport inside the bounds: x in 400..1600 (2000 - 400)
		// and y in 240..760 (1000 - 240).
		assertEquals(400, camera.position.x, 0);
		assertEquals(760, camera.position.y, 0);
		agent.setPosition(5000, -100);
		assertEquals(1600, camera.position.x, 0);
		assertEquals(240, camera.position.y, 0);

		target.setPosition(-1000, -1000);
		agent.follow(target);
		for (int i = 0; i < 5; i++) {
			agent.updateSteering(1f); // at most maxForce (1000) a step
		}
		// Steering toward a target far outside stops at the lower-left limit, (400, 240), just as
		// setPosition does.
		assertEquals(400, camera.position.x, 0);
		assertEquals(240, camera.position.y, 0);
	}

	@Test
	public void zoomTweenEndsAtItsValue() {
		agent.moveTo(2f, 1f, Interpolation.linear, true);
		agent.updateSteering(0.5f);
		// A linear tween from zoom 1 to 2 over 1 s is at 1.5 half way, exactly 2 at the end, and
		// held at 2 afterwards.
		assertEquals(1.5f, camera.zoom, 0.001f);
		agent.updateSteering(0.5f);
		assertEquals(2f, camera.zoom, 0);
		agent.updateSteering(0.5f);
		assertEquals(2f, camera.zoom, 0);
	}
}
