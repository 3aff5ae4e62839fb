/*
 * Resolves collisions for moving entities against obstacles, and keeps a list of vehicles that it
 * steps each frame. update() advances each unfrozen, visible vehicle, then backs it out of
 * overlapping obstacles and pushes them aside. steerVehicle() gathers up to four overlapping
 * blockers and routes them through tryAdvance, which picks a rectangle stepping path or a polygon
 * edge-sliding path by entity type. Scratch vectors, probe segments and the candidates array are
 * fields reused across calls, so results such as direction or a sorted array hold only until the
 * next call that writes them.
 */
package actors;

import java.util.Iterator;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class SteeringController {
	/**
	 * Step length for backing an actor out of a rectangle obstacle; a smaller value takes more
	 * loop iterations.
	 */
	private float damping = 0.3f;
	private Vector2 correction = new Vector2();
	private Vector2 savedVelocity = new Vector2();
	private Vector2 savedHeading = new Vector2();
	private Vector2 savedSteer = new Vector2();
	private Vector2 tempSteer = new Vector2();
	/**
	 * Used by selectByX and selectByY as both input and result, so a returned array is overwritten
	 * by the next sort.
	 */
	private GameEntity[] candidates = new GameEntity[3];
	private LineSegment probeAhead = new LineSegment(new Vector2(), new Vector2());
	private LineSegment probeSide = new LineSegment(new Vector2(), new Vector2());
	private Vector2 direction = new Vector2();
	private Vector2 hitPoint = new Vector2();
	private Polygon scratchPolygon = new Polygon();
	private SpriteWorld world;
	private Array<GameEntity> vehicles;
	/**
	 * Parallel to vehicles by index: entry i says whether update() skips vehicle i, so both arrays
	 * must lose the same index together.
	 */
	private Array<Boolean> frozen;

	public SteeringController(SpriteWorld w) {
		world = w;
		vehicles = new Array<GameEntity>();
		frozen = new Array<Boolean>();
	}

	/**
	 * Walks the edges of polygon in vertex order, with the last vertex wrapping to index 0, and
	 * stops at the first edge of target it crosses. direction becomes the unit vector along that
	 * target edge. If nothing crosses, probeSide still holds target's closing edge, so direction
	 * follows that edge.
	 */
	private void computeDirection(Polygon polygon, Polygon target) {
		float[] targetVerts = target.getVertices();
		float[] polyVerts = polygon.getVertices();

		for (int edgeI = 0; edgeI < polyVerts.length; edgeI += 2) {
			probeAhead.start.x = polyVerts[edgeI];
			probeAhead.start.y = polyVerts[edgeI + 1];

			int nextEdge = (edgeI != polyVerts.length - 2) ? edgeI + 2 : 0;
			probeAhead.end.x = polyVerts[nextEdge];
			probeAhead.end.y = polyVerts[nextEdge + 1];

			boolean hit = false;
			for (int targetI = 0; targetI < targetVerts.length; targetI += 2) {
				probeSide.start.x = targetVerts[targetI];
				probeSide.start.y = targetVerts[targetI + 1];

				int nextTarget = (targetI != targetVerts.length - 2) ? targetI + 2 : 0;
				probeSide.end.x = targetVerts[nextTarget];
				probeSide.end.y = targetVerts[nextTarget + 1];

				hit = probeSide.intersectSegments(probeAhead, hitPoint);
				if (hit)
					break;
			}

			if (hit)
				break;
		}
		direction.set(probeSide.end.x - probeSide.start.x, probeSide.end.y - probeSide.start.y);
		direction.setLength(1);
	}

	/**
	 * Edge codes follow the getters used: 0 top, 1 right, 2 bottom, 3 left, and any other code
	 * returns false. The two-sided test equals |diff| < 2: tops at 10 and 11.5 count as aligned,
	 * but 10 and 12 do not.
	 */
	private boolean isNearOnEdge(GameEntity actor, GameEntity other, int edge) {
		if (edge == 0) {
			float diff = actor.getTop() - other.getTop();
			if ((diff >= 0 && diff < 2) || (diff <= 0 && diff > -2))
				return true;
		} else if (edge == 2) {
			float diff = actor.getBottomEdge() - other.getBottomEdge();
			if ((diff >= 0 && diff < 2) || (diff <= 0 && diff > -2))
				return true;
		} else if (edge == 3) {
			float diff = actor.getLeftEdge() - other.getLeftEdge();
			if ((diff >= 0 && diff < 2) || (diff <= 0 && diff > -2))
				return true;
		} else if (edge == 1) {
			float diff = actor.getRight() - other.getRight();
			if ((diff >= 0 && diff < 2) || (diff <= 0 && diff > -2))
				return true;
		}
		return false;
	}

	private boolean isNearOnEdgeOfBoth(GameEntity actor, GameEntity other1, GameEntity other2, int edge) {
		return isNearOnEdge(actor, other1, edge) && isNearOnEdge(actor, other2, edge);
	}

	/**
	 * Steps the actor back by movement*delta to see whether its own motion caused the overlap. If
	 * it still overlaps, the step is undone and nothing is pushed. Otherwise the actor is
	 * restored, the obstacle moves by that same step unless its lastPusher is this actor, and
	 * onCollide fires. Example: movement (4,0) with delta 0.5 tries (-2,0) and pushes by (2,0).
	 */
	private void resolveOverlaps(GameEntity actor, Array<GameEntity> others, float delta) {
		for (int i = 0; i < others.size; i++) {
			GameEntity other = others.get(i);
			if (actor.overlaps(other)) {
				tempSteer.set(actor.movement).scl(-1.0f).scl(delta);
				actor.moveBy(tempSteer);
				if (actor.overlaps(other)) {
					tempSteer.scl(-1.0f);
					actor.moveBy(tempSteer);
				} else {
					tempSteer.scl(-1.0f);
					actor.moveBy(tempSteer);
					if (other.lastPusher != actor)
						other.moveBy(tempSteer);
					other.onCollide(actor);
				}
				other.touched = true;
			}
		}
	}

	private boolean tryAdvance(GameEntity actor, GameEntity entity, float delta) {
		return slideAlongObstacle(actor, entity, delta, true);
	}

	/**
	 * Returns true for a vertical contact and false for a horizontal one. Type-2 entities are cast
	 * to PolygonActor, so that type needs a PolygonActor instance.
	 */
	private boolean slideAlongObstacle(GameEntity actor, GameEntity entity, float delta, boolean bounce) {
		actor.onSpawn(entity);
		if (entity.getType() == 2) {
			if (actor.isSolid())
				actor.onCollisionStart(entity);
			return slideAlongPolygon(actor, entity, delta, bounce);
		} else {
			float accumulatedX = 0.0f;
			float accumulatedY = 0.0f;
			savedVelocity.set(actor.velocity);
			int maxIter = 20000;
			boolean centered = false;
			// With no movement there is no direction to back out along, so one is made pointing
			// away from the entity. An actor left of and above it gets movement (1,-1), so
			// correction points up-left, at about (-0.21, 0.21).
			if (actor.movement.isZero()) {
				if (actor.getX() < entity.getX())
					actor.movement.x = 1.0f;
				else
					actor.movement.x = -1.0f;
				if (actor.getY() > entity.getY())
					actor.movement.y = -1.0f;
				else
					actor.movement.y = 1.0f;
				centered = true;
			}
			correction.set(actor.movement);
			// Example: movement (2,0) gives correction (-0.3,0), and three steps to clear leave
			// accumulatedX at -0.9.
			correction.scl(-1.0f).nor().scl(damping);
			// step back against the movement until the actor no longer overlaps
			while (entity.overlaps(actor)) {
				actor.moveBy(correction);
				accumulatedX += correction.x;
				accumulatedY += correction.y;
				// The cap only ends the loop when movement has no vertical part; it then returns
				// true, skipping the velocity changes and collide().
				if (maxIter < 0 && actor.movement.y == 0.0f)
					return true;
				--maxIter;
			}
			// check whether undoing only the vertical step brings the overlap back
			actor.setY(actor.getY() - correction.y);
			boolean stillOverlap = entity.overlaps(actor);
			actor.setY(actor.getY() + correction.y);
			boolean result = false;
			// Vertical contact: the horizontal backing is undone, leaving only vertical
			// separation. A positive correction.y means the actor was pushed upward, so it takes
			// the entity as target and becomes non-solid.
			if (stillOverlap) {
				result = true;
				actor.setLeft(actor.getX() - accumulatedX);
				if (bounce)
					actor.setVelocityY(-actor.movement.y * actor.bounce);
				else
					actor.setVelocityY(0.0f);
				actor.acceleration.y = 0.0f;
				if (correction.y > 0.0f) {
					actor.setTargetEntity(entity);
					actor.setSolid(false);
				}
			} else {
				// Horizontal contact: the vertical backing is undone. Movement (2,0) always lands
				// here, because correction.y is 0 and the overlap test cannot change.
				actor.setY(actor.getY() - accumulatedY);
				if (bounce)
					actor.setVelocityX(-actor.movement.x * actor.bounce);
				else
					actor.setVelocityX(0.0f);
			}
			actor.collide(entity);
			if (centered)
				actor.setLocation(0.0f, 0.0f);
			return result;
		}
	}

	/**
	 * Moves the actor out along the target edge from computeDirection, in steps no longer than
	 * 0.1. A type-0 actor's hit box becomes a four-vertex polygon in scratchPolygon. Any type
	 * other than 0 or 2 returns true without moving.
	 */
	private boolean slideAlongPolygon(GameEntity actor, GameEntity entity, float delta, boolean bounce) {
		Polygon targetPoly = ((PolygonActor) entity).getPolygon();
		Polygon actorPoly = scratchPolygon;
		// Example: a SlidingActor with friction 30 gets maxAngle 60, a band of 60 to 120 degrees.
		float maxAngle = actor instanceof SlidingActor ? 90 - ((SlidingActor) actor).friction : 45;
		boolean ok = true;
		if (actor.getType() == 0) {
			float[] verts = new float[8];
			Rectangle r = actor.getHitBox();
			verts[0] = r.x;
			verts[1] = r.y;
			verts[2] = r.x;
			verts[3] = r.y + r.height;
			verts[4] = r.x + r.width;
			verts[5] = r.y + r.height;
			verts[6] = r.x + r.width;
			verts[7] = r.y;
			actorPoly.setVertices(verts);
		} else if (actor.getType() != 2)
			return ok;
		else
			actorPoly = ((PolygonActor) actor).getPolygon();

		actor.collide(entity);
		computeDirection(actorPoly, targetPoly);
		correction.set(direction);
		correction.limit(0.1f);
		// Vector2.angle() spans 0 to 360, so a downward edge such as 270 falls outside the band
		// and is handled horizontally. Edge (0,1), at angle 90, yields correction (0,0.1); edge
		// (1,0), at angle 0, yields (0.1,0) and ok false.
		if (direction.angle() > maxAngle && direction.angle() < 180 - maxAngle) {
			correction.x = 0.0f;
			if (correction.y > 0.0f) {
				actor.setTargetEntity(entity);
				actor.setSolid(false);
				actor.setCenterOffset(direction.x, direction.y);
			}
		} else {
			correction.y = 0.0f;
			ok = false;
		}
		if (ok) {
			if (bounce)
				actor.setVelocityY(-actor.movement.y * actor.bounce);
			else
				actor.setVelocityY(0.0f);
		}
		while (entity.overlaps(actor))
			actor.moveBy(correction);

		return ok;
	}

	/**
	 * Orders the three as [largest x, middle, smallest x]. Strict comparisons keep the first of
	 * equal values, so all three at x = 5 give [a, c, a].
	 */
	private GameEntity[] selectByX(GameEntity a, GameEntity b, GameEntity c) {
		candidates[0] = a;
		candidates[1] = b;
		candidates[2] = c;
		GameEntity furthest = null;
		float maxX = -1.4E-45f;
		for (int i = 0; i < candidates.length; ++i) {
			GameEntity e = candidates[i];
			if (e.getX() > maxX) {
				maxX = e.getX();
				furthest = e;
			}
		}
		GameEntity nearest = null;
		float minX = Float.MAX_VALUE;
		for (int i = 0; i < candidates.length; ++i) {
			GameEntity e = candidates[i];
			if (e.getX() < minX) {
				minX = e.getX();
				nearest = e;
			}
		}
		GameEntity middle = null;
		for (int i = 0; i < candidates.length; ++i) {
			GameEntity e = candidates[i];
			if (e == furthest)
				continue;
			if (e == nearest)
				continue;
			middle = e;
		}
		candidates[0] = furthest;
		candidates[1] = middle;
		candidates[2] = nearest;
		return candidates;
	}

	/**
	 * Same as selectByX on y: [highest, middle, lowest].
	 */
	private GameEntity[] selectByY(GameEntity a, GameEntity b, GameEntity c) {
		candidates[0] = a;
		candidates[1] = b;
		candidates[2] = c;
		GameEntity topmost = null;
		float maxY = -1.4E-45f;
		for (int i = 0; i < candidates.length; ++i) {
			GameEntity e = candidates[i];
			if (e.getY() > maxY) {
				maxY = e.getY();
				topmost = e;
			}
		}
		GameEntity bottommost = null;
		float minY = Float.MAX_VALUE;
		for (int i = 0; i < candidates.length; ++i) {
			GameEntity e = candidates[i];
			if (e.getY() < minY) {
				minY = e.getY();
				bottommost = e;
			}
		}
		GameEntity middle = null;
		for (int i = 0; i < candidates.length; ++i) {
			GameEntity e = candidates[i];
			if (e == topmost)
				continue;
			if (e == bottommost)
				continue;
			middle = e;
		}
		candidates[0] = topmost;
		candidates[1] = middle;
		candidates[2] = bottommost;
		return candidates;
	}

	/**
	 * Takes at most four overlapping blockers in blockers order. Solidity is forced on and the
	 * target reset first, because the slide methods only ever turn solidity off. onStart fires
	 * when the actor ends solid after starting non-solid.
	 */
	public void steerVehicle(GameEntity actor, float delta) {
		boolean befSol = actor.isSolid();
		actor.setSolid(true);
		GameEntity nearbyA = null;
		GameEntity nearbyB = null;
		GameEntity nearbyC = null;
		GameEntity nearbyD = null;
		actor.setTargetEntity(null);
		actor.setCenterOffset(0.0f, 1.0f);
		Array<GameEntity> spritesNearby = actor.blockers;
		int found = 0;
		for (int i = 0, j = spritesNearby.size; i < j; i++) {
			GameEntity nearby = spritesNearby.get(i);
			if (nearby.overlaps(actor)) {
				++found;
				if (found == 1)
					nearbyA = nearby;
				else if (found == 2)
					nearbyB = nearby;
				else if (found == 3)
					nearbyC = nearby;
				else if (found == 4)
					nearbyD = nearby;
				if (found == 4)
					break;
			}
		}
		resolve: {
			if (nearbyA == null) {
				// When not colliding and not moving up, points 3 units below both bottom corners
				// are probed; if either is not clear, the actor becomes non-solid.
				if (!actor.isColliding() && actor.movement.y <= 0.0f) {
					boolean leftClear = actor.isClear(actor.getLeftEdge(), actor.getBottomEdge() - 3.0f);
					boolean rightClear = actor.isClear(actor.getRight(), actor.getBottomEdge() - 3.0f);
					if (!leftClear || !rightClear)
						actor.setSolid(false);
				}
			} else if (nearbyB != null || nearbyC != null) {
				// Blockers fill A to D in order, so at least two exist here, and this branch
				// handles exactly two.
				if (nearbyB != null && nearbyC == null) {
					float x = actor.getX();
					float y = actor.getY();
					int edge;
					// edge records the side that the actor lies beyond both blockers on; if there
					// is no such side, both are resolved separately.
					if (x > nearbyA.getRight() && x > nearbyB.getRight())
						edge = 1;
					else if (x < nearbyA.getLeftEdge() && x < nearbyB.getLeftEdge())
						edge = 3;
					else if (y > nearbyA.getTop() && y > nearbyB.getTop())
						edge = 0;
					else if (y < nearbyA.getBottomEdge() && y < nearbyB.getBottomEdge())
						edge = 2;
					else {
						boolean advancedA = tryAdvance(actor, nearbyA, delta);
						boolean advancedB = tryAdvance(actor, nearbyB, delta);
						if (!advancedA)
							actor.onSeparate(nearbyA);
						if (!advancedB)
							actor.onSeparate(nearbyB);
						break resolve;
					}
					// Aligned blockers act as one surface: only A is resolved, and if B still
					// overlaps then the saved movement and position are restored and B is resolved
					// instead.
					if (isNearOnEdge(nearbyA, nearbyB, edge)) {
						savedSteer.set(actor.movement);
						savedHeading.set(actor.position);
						boolean advancedA = tryAdvance(actor, nearbyA, delta);
						if (nearbyB.overlaps(actor)) {
							actor.setLocationVec(savedSteer);
							actor.setPositionXY(savedHeading.x, savedHeading.y);
							if (!tryAdvance(actor, nearbyB, delta))
								actor.onSeparate(nearbyB);
							break resolve;
						}
						if (!advancedA)
							actor.onSeparate(nearbyA);
						break resolve;
					}
					boolean advancedA = tryAdvance(actor, nearbyA, delta);
					boolean advancedB = tryAdvance(actor, nearbyB, delta);
					if (!advancedA)
						actor.onSeparate(nearbyA);
					if (!advancedB)
						actor.onSeparate(nearbyB);
				} else if (nearbyB != null && nearbyC != null) {
					float x = actor.getX();
					float y = actor.getY();
					// all three line up along the top or bottom edge the actor is beyond
					boolean sharedTopOrBottom = y > nearbyA.getTop() && y > nearbyB.getTop() && y > nearbyC.getTop()
							? isNearOnEdgeOfBoth(nearbyA, nearbyB, nearbyC, 0)
							: y < nearbyA.getBottomEdge() && y < nearbyB.getBottomEdge()
									&& y < nearbyC.getBottomEdge() ? isNearOnEdgeOfBoth(nearbyA, nearbyB, nearbyC, 2)
											: false;
					// all three line up along the right or left edge the actor is beyond
					boolean sharedSide;
					if (x > nearbyA.getRight() && x > nearbyB.getRight() && x > nearbyC.getRight())
						sharedSide = isNearOnEdgeOfBoth(nearbyA, nearbyB, nearbyC, 1);
					else if (x < nearbyA.getLeftEdge() && x < nearbyB.getLeftEdge() && x < nearbyC.getLeftEdge())
						sharedSide = isNearOnEdgeOfBoth(nearbyA, nearbyB, nearbyC, 3);
					else
						sharedSide = false;
					// A column: the middle-y blocker is tried first, and if the top or bottom one
					// still overlaps, the actor is restored, made solid and resolved against that
					// one. D is tried only while the actor moves and overlaps it.
					if (sharedSide) {
						savedSteer.set(actor.movement);
						savedHeading.set(actor.position);
						GameEntity[] sorted = selectByY(nearbyA, nearbyB, nearbyC);
						GameEntity first = sorted[1];
						GameEntity second = sorted[0];
						GameEntity third = sorted[2];
						boolean advancedFirst = tryAdvance(actor, first, delta);
						if (second.overlaps(actor)) {
							actor.setLocationVec(savedSteer);
							actor.setPositionXY(savedHeading.x, savedHeading.y);
							actor.setSolid(true);
							if (!tryAdvance(actor, second, delta))
								actor.onSeparate(second);
						} else if (third.overlaps(actor)) {
							actor.setLocationVec(savedSteer);
							actor.setPositionXY(savedHeading.x, savedHeading.y);
							actor.setSolid(true);
							if (!tryAdvance(actor, third, delta))
								actor.onSeparate(third);
						} else {
							if (!advancedFirst)
								actor.onSeparate(first);
						}
						if (nearbyD != null) {
							if ((actor.movement.x != 0.0f || actor.movement.y != 0.0f) && nearbyD.overlaps(actor))
								tryAdvance(actor, nearbyD, delta);
						}
						break resolve;
					}
					// A is always resolved; B, C and D are tried only while movement is nonzero.
					// Any of them checked that way gets onSeparate unless it advanced, even when
					// it no longer overlapped.
					if (!sharedTopOrBottom) {
						boolean advancedD = false;
						boolean advancedA = tryAdvance(actor, nearbyA, delta);
						boolean checkedB = false;
						boolean advancedB = false;
						if (actor.movement.x != 0.0f || actor.movement.y != 0.0f) {
							checkedB = true;
							if (nearbyB.overlaps(actor))
								advancedB = tryAdvance(actor, nearbyB, delta);
						}
						boolean checkedC = false;
						boolean advancedC = false;
						if (actor.movement.x != 0.0f || actor.movement.y != 0.0f) {
							checkedC = true;
							if (nearbyC.overlaps(actor))
								advancedC = tryAdvance(actor, nearbyC, delta);
						}
						boolean checkedD = false;
						if (nearbyD != null) {
							if (actor.movement.x != 0.0f || actor.movement.y != 0.0f) {
								if (nearbyD.overlaps(actor))
									advancedD = tryAdvance(actor, nearbyD, delta);
								checkedD = true;
							}
						}
						if (!advancedA)
							actor.onSeparate(nearbyA);
						if (checkedB && !advancedB)
							actor.onSeparate(nearbyB);
						if (checkedC && !advancedC)
							actor.onSeparate(nearbyC);
						if (checkedD && !advancedD)
							actor.onSeparate(nearbyD);
					} else {
						// A row: the same scheme ordered by x, without resetting solidity when
						// switching blockers.
						savedSteer.set(actor.movement);
						savedHeading.set(actor.position);
						GameEntity[] sorted = selectByX(nearbyA, nearbyB, nearbyC);
						GameEntity first = sorted[1];
						GameEntity second = sorted[0];
						GameEntity third = sorted[2];
						boolean advancedFirst = tryAdvance(actor, first, delta);
						if (second.overlaps(actor)) {
							actor.setLocationVec(savedSteer);
							actor.setPositionXY(savedHeading.x, savedHeading.y);
							if (!tryAdvance(actor, second, delta))
								actor.onSeparate(second);
						} else if (third.overlaps(actor)) {
							actor.setLocationVec(savedSteer);
							actor.setPositionXY(savedHeading.x, savedHeading.y);
							if (!tryAdvance(actor, third, delta))
								actor.onSeparate(third);
						} else {
							if (!advancedFirst)
								actor.onSeparate(first);
						}
						if (nearbyD != null) {
							if ((actor.movement.x != 0.0f || actor.movement.y != 0.0f) && nearbyD.overlaps(actor))
								tryAdvance(actor, nearbyD, delta);
						}
					}
				}
			} else {
				boolean advanced = tryAdvance(actor, nearbyA, delta);
				if (!advanced)
					actor.onSeparate(nearbyA);
			}
		}
		if (actor.isSolid() && !befSol)
			actor.onStart();
	}

	public Array<GameEntity> getVehicles() {
		return vehicles;
	}

	/**
	 * Only the entities' own freeze() is called here, and the frozen array that update() reads
	 * stays unchanged, as in finishAll.
	 */
	public void reset() {
		Iterator<GameEntity> it = vehicles.iterator();
		while (it.hasNext())
			it.next().freeze();
	}

	public void removeVehicle(GameEntity actor) {
		// The world is notified even when the actor is not listed.
		world.onActorRemoved(actor);
		int idx = vehicles.indexOf(actor, true);
		if (idx != -1) {
			vehicles.removeIndex(idx);
			frozen.removeIndex(idx);
		}
	}

	public void finishAll() {
		Iterator<GameEntity> it = vehicles.iterator();
		while (it.hasNext())
			it.next().unfreeze();
	}

	public void update(float delta, Array<GameEntity> obstacles, Rectangle bounds) {
		// Vehicles added through getVehicles() get their frozen entry here; they start unfrozen.
		while (frozen.size < vehicles.size)
			frozen.add(false);
		for (int i = 0, j = vehicles.size; i < j; i++) {
			GameEntity v = vehicles.get(i);
			v.checkOutOfBounds(bounds);
			// Bounds are checked for every vehicle before frozen or invisible ones are skipped.
			if (frozen.get(i) || !world.isVisibleIn(v, bounds))
				continue;
			v.onUpdate(delta);
			v.updatePhysics(delta);
			resolveOverlaps(v, obstacles, delta);
		}
	}
}
