/*
 * Tests SpriteWorld.update without a screen. World builds both stages on a proxied Batch, skips
 * content and records the thaw label. stub() answers every interface call with zero, false or
 * null, except for the screen size. setUp swaps Gdx's app, graphics and gl for such proxies and
 * tearDown restores them. Each test steps one in-view entity and checks removal, push-out from a
 * triangle obstacle, resting on uneven boxes, and freezing.
 */
package actors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * The world step (update) without a GL context: the stages get a do-nothing batch, and Gdx's
 * graphics, gl and app are do-nothing stand-ins with an 800 x 480 screen.
 */
public class SpriteWorldTest {
	private Application app;
	private Graphics graphics;
	private GL20 gl;
	private World world;
	private GameEntity entity;

	static class World extends SpriteWorld {
		/**
		 * Holds the label onThaw last received; it stays null until a freeze ends.
		 */
		String thawed;

		World() {
			Batch batch = stub(Batch.class);
			rootGroup = new Stage(background, batch);
			childrenGroup = new Stage(background, batch);
			findFrame();
		}

		@Override
		protected void setupContent() {
		}

		@Override
		protected void onThaw(String label) {
			thawed = label;
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T stub(Class<T> type) {
		// Every interface call lands in this handler. A primitive return needs a boxed value of
		// the right type, because null returned for a primitive fails on unboxing.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			Class<?> r = m.getReturnType();
			if (r == int.class) {
				return m.getName().equals("getHeight") ? 480 : m.getName().equals("getWidth") ? 800 : 0;
			}
			if (r == boolean.class) {
				return false;
			}
			if (r == float.class) {
				return 0f;
			}
			if (r == long.class) {
				return 0L;
			}
			return null;
		});
	}

	@BeforeClass
	public static void loadNatives() {
		GdxNativesLoader.load(); // the camera's matrices
	}

	@Before
	public void setUp() {
		// The real globals are saved so tearDown can put them back, leaving Gdx unchanged for
		// other tests in the same JVM.
		app = Gdx.app;
		graphics = Gdx.graphics;
		gl = Gdx.gl;
		Gdx.app = stub(Application.class);
		Gdx.graphics = stub(Graphics.class);
		Gdx.gl = stub(GL20.class);
		world = new World();
		// in the middle of the 800 x 480 view, so it is stepped
		entity = new GameEntity();
		entity.setPosition(400, 240);
		world.addActor(entity);
	}

	@After
	public void tearDown() {
		Gdx.app = app;
		Gdx.graphics = graphics;
		Gdx.gl = gl;
	}

	@Test
	public void aRemovedActorIsNotSteppedInTheNextFrame() {
		world.update(0.01f);
		assertEquals(-10, entity.velocity.y, 0.001f); // gravity -1000
		float y = entity.getY();

		world.removeActor(entity);
		world.update(0.01f);
		assertEquals(-10, entity.velocity.y, 0.001f);
		// Removal takes effect for the next frame. The velocity and position stay as the first
		// step left them, and the entity's world link is cleared.
		assertEquals(y, entity.getY(), 0);
		assertFalse(world.getActors().contains(entity, true));
		assertNull(entity.world);
	}

	// Obstacles join the steering through the grid's vehicle list. The box's top edge crosses the
	// triangle's upright edge (0,100 up), so the box is pushed up until it clears the top corner.
	@Test
	public void aBoxCrossingATrianglesUprightEdgeIsPushedUpOutOfIt() {
		PolygonActor hill = new PolygonActor();
		hill.getPolygon().setVertices(new float[] {0, 0, 200, 0, 200, 100});
		hill.setPosition(0, 0);
		// The hill is added only to the grid's vehicle list, not to the world's actors.
		world.getGrid().getVehicles().add(hill);
		entity.setSize(40, 40);
		entity.setPosition(210, 60);
		assertTrue(hill.overlaps(entity));
		world.update(0.01f);
		assertFalse(hill.overlaps(entity));
		assertEquals(210, entity.getX(), 0);
		// The push is straight up: x stays 210, and the bottom edge ends at the triangle's top
		// corner, y 100, within 0.2.
		assertEquals(100, entity.getBottomEdge(), 0.2f);
	}

	// The second box's top is 1.5 higher: the entity goes back to where it was and rests on that box.
	@Test
	public void aBoxLandingOnTwoNearlyFlushBoxesRestsOnTheHigher() {
		world.getGrid().getVehicles().add(box(380, 230));
		world.getGrid().getVehicles().add(box(420, 231.5f));
		entity.setSize(20, 20);
		entity.setPosition(400, 245);
		world.update(0.01f);
		// No sideways push: x stays at 400 while the box settles on the higher top.
		assertEquals(400, entity.getX(), 0);
		assertEquals(241.5f, entity.getBottomEdge(), 0.3f);
	}

	private static GameEntity box(float x, float y) {
		GameEntity box = new GameEntity();
		box.setSize(40, 20);
		box.setPosition(x, y);
		return box;
	}

	@Test
	public void freezeForStopsTheWorldUntilItThaws() {
		world.freezeFor(0.25f, "go");
		world.update(0.1f);
		world.update(0.1f);
		assertEquals(0, entity.velocity.y, 0);
		// After 0.2 of the 0.25 s freeze, gravity has not acted and onThaw has not run.
		assertNull(world.thawed);
		// this frame thaws; the world moves again from the next one
		world.update(0.1f);
		assertEquals("go", world.thawed);
		assertEquals(0, entity.velocity.y, 0);
		world.update(0.1f);
		// The thaw frame itself applied no gravity, so the next 0.1 s step is the first: -1000 *
		// 0.1 = -100.
		assertEquals(-100, entity.velocity.y, 0.001f);
	}
}
