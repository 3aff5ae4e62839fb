/*
 * Unit tests of GameEntity's physics step (drag, speed caps, following a target) and of its
 * overlap checks, plus SlidingActor slowing down. entity() builds an entity with radius 10 and the
 * given type; type 0 is checked as boxes and type 1 as circles.
 */
package actors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameEntityTest {

	private static GameEntity entity(int type, float x, float y) {
		GameEntity e = new GameEntity();
		e.setType(type);
		e.radius = 10;
		e.setPosition(x, y);
		return e;
	}

	@Test
	public void dragSlowsByItsShareOfSpeedPerFrame() {
		GameEntity air = entity(0, 0, 0);
		air.setSolid(false);
		air.airDrag = 0.05f;
		air.velocity.set(100, 0);
		air.updatePhysics(1 / 60f);
		// At delta 1/60, air drag leaves 100 * (1 - 0.05) = 95, and x then moves by the new
		// velocity: 95 / 60.
		assertEquals(95, air.velocity.x, 0.001f);
		assertEquals(95 / 60f, air.getX(), 0.001f);

		GameEntity ground = entity(0, 0, 0);
		// Unlike the air case, this entity is left solid, so groundDrag applies, and it applies to
		// both axes: 100 -> 90 and 20 -> 18.
		ground.groundDrag = 0.1f;
		ground.velocity.set(100, 20);
		ground.updatePhysics(1 / 60f);
		assertEquals(90, ground.velocity.x, 0.001f);
		assertEquals(18, ground.velocity.y, 0.001f);
	}

	@Test
	public void speedCapsLimitTheStepAndTheVelocity() {
		GameEntity e = entity(0, 0, 0);
		e.maxSpeedX = 100;
		e.minSpeedY = -200;
		e.velocity.set(300, -500);
		// The per-axis caps clamp the velocity before the move: 300 -> 100 and -500 -> -200. Over
		// 0.5 s that moves the entity 50 and -100.
		e.updatePhysics(0.5f);
		assertEquals(100, e.velocity.x, 0);
		assertEquals(-200, e.velocity.y, 0);
		assertEquals(50, e.getX(), 0.001f);
		assertEquals(-100, e.getY(), 0.001f);

		GameEntity capped = entity(0, 0, 0);
		capped.maxSpeed = 50;
		capped.velocity.set(300, 400);
		// maxSpeed scales the whole vector rather than each axis. (300, 400) has length 500, so
		// scaling it to 50 gives (30, 40), and x moves 15 in 0.5 s.
		capped.updatePhysics(0.5f);
		assertEquals(30, capped.velocity.x, 0.001f);
		assertEquals(40, capped.velocity.y, 0.001f);
		assertEquals(15, capped.getX(), 0.001f);
	}

	@Test
	public void aLooseFollowerIsCarriedByItsTarget() {
		GameEntity target = entity(0, 0, 0);
		target.velocity.set(60, 0);
		GameEntity follower = entity(0, 0, 0);
		follower.setTargetEntity(target);
		follower.followsTarget = true;
		follower.setSolid(false);
		// A non-solid follower is carried by the target's velocity: 60 * 0.5 = 30.
		follower.updatePhysics(0.5f);
		assertEquals(30, follower.getX(), 0.001f);

		GameEntity solid = entity(0, 0, 0);
		solid.setTargetEntity(target);
		solid.followsTarget = true;
		// The same setup on a solid entity leaves it where it was.
		solid.updatePhysics(0.5f);
		assertEquals(0, solid.getX(), 0);
	}

	@Test
	public void aSlidingActorGivenASpeedSlowsToAStop() {
		SlidingActor slider = new SlidingActor() {
		};
		slider.setVelocityX(100);
		// Each quarter second takes 50 off the speed: 100 -> 50, then 0.
		slider.onUpdate(0.25f);
		assertEquals(50, slider.velocity.x, 0.001f);
		slider.onUpdate(0.25f);
		assertEquals(0, slider.velocity.x, 0);
	}

	@Test
	public void boxesOverlapWhenTheirBoundsDo() {
		GameEntity a = entity(0, 0, 0);
		assertTrue(a.overlaps(entity(0, 20, 0)));
		assertFalse(a.overlaps(entity(0, 40, 0)));
	}

	@Test
	public void circlesOverlapWithinTheirRadii() {
		GameEntity a = entity(1, 0, 0);
		// The radii sum to 20, so centres 19 apart overlap.
		assertTrue(a.overlaps(entity(1, 19, 0)));
		// touching is not overlapping
		assertFalse(a.overlaps(entity(1, 20, 0)));
	}

	@Test
	public void aBoxAndACircleOverlapByTheNearestBoxPoint() {
		GameEntity box = entity(0, 0, 0);
		assertTrue(box.overlaps(entity(1, 25, 0)));
		assertTrue(entity(1, 25, 0).overlaps(box));
		// A circle at 25 reaches x 15 and overlaps; one at 26 reaches 16 and does not. The box's
		// edge therefore lies between 15 and 16.
		assertFalse(box.overlaps(entity(1, 26, 0)));
		// Near the corner the edge ranges meet but the corner is more than the radius away.
		assertFalse(box.overlaps(entity(1, 24, 24)));
	}
}
