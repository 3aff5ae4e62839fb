package actors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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
		assertEquals(y, entity.getY(), 0);
		assertFalse(world.getActors().contains(entity, true));
		assertNull(entity.world);
	}

	@Test
	public void freezeForStopsTheWorldUntilItThaws() {
		world.freezeFor(0.25f, "go");
		world.update(0.1f);
		world.update(0.1f);
		assertEquals(0, entity.velocity.y, 0);
		assertNull(world.thawed);
		// this frame thaws; the world moves again from the next one
		world.update(0.1f);
		assertEquals("go", world.thawed);
		assertEquals(0, entity.velocity.y, 0);
		world.update(0.1f);
		assertEquals(-100, entity.velocity.y, 0.001f);
	}
}
