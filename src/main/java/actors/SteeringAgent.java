/*
 * Moves an orthographic camera toward a target actor, and may also adjust its zoom, keeping the
 * view inside an optional bounds rectangle. Each frame, updateSteering first applies any running
 * zoom tween started by moveTo. It then steps the camera toward the target plus its offset, with a
 * step that grows with distance. Afterward it calls clampToBounds, as setPosition also does. The
 * tween state lives in the tracker actor, whose x coordinate carries the zoom value.
 */
package actors;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.graphics.OrthographicCamera;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tween.TweenActions;

public class SteeringAgent {

	private Actor target;
	private Rectangle bounds;
	private float offsetX = 0;
	private float offsetY = 0;

	private float minScale = 1;
	private boolean frozen = false;
	private float range = 100;
	private boolean scaleSteering = false;
	private float gain = 6;

	/**
	 * The tween started by moveTo moves this actor's x, and updateSteering copies that x into the
	 * zoom; pursuing stays true until its actions run out.
	 */
	private Actor tracker = new Actor();
	private boolean pursuing = false;
	public OrthographicCamera owner;
	private Vector2 steering;
	private float maxForce;
	private float stopRadius;

	public SteeringAgent(OrthographicCamera mover) {
		this.owner = mover;
		this.steering = new Vector2(1, 1);
		this.maxForce = 1000;
		this.stopRadius = 5;
	}

	/**
	 * Inside range, zoom eases back down to minScale at 20% per second; beyond range times zoom it
	 * grows, and below 0.7 of that it shrinks.
	 */
	private void adjustSpeed(float delta) {
		Vector3 pos = owner.position;
		float dist = SpriteWorld.distanceSquared(pos.x, pos.y, target.getX(), target.getY());
		if (dist < range * range) {
			if (owner.zoom > minScale) {
				owner.zoom -= owner.zoom * .2 * delta;
				if (owner.zoom <= minScale) {
					owner.zoom = minScale;
				}
			}
			return;
		}
		// For example, with range 100, zoom 1 and a distance of 300, dist is 90000, so gainFactor
		// is .4 * 90000 / 10000 = 3.6, and zoom grows by 3.6 per second.
		float gainFactor = .4f * dist / (range * owner.zoom * range * owner.zoom);
		if (gainFactor > 5) {
			gainFactor = 5;
		}
		if (dist > range * range * owner.zoom * owner.zoom) {
			owner.zoom += gainFactor * delta;
			if (owner.zoom > 100) {
				owner.zoom = 100;
			}
		}
		if (dist < range * (.7 * .7) * range * owner.zoom * owner.zoom) {
			owner.zoom -= gainFactor * delta;
		}
	}

	// return true if position was out of bounds
	public boolean clampToBounds() {
		Rectangle r = bounds;
		if (r == null) {
			return false;
		}
		boolean hit = false;
		float x = owner.position.x;
		float y = owner.position.y;
		float right = x + owner.zoom * owner.viewportWidth / 2;
		float top = y + owner.zoom * owner.viewportHeight / 2;
		float bot = y - owner.zoom * owner.viewportHeight / 2;

		// left
		if (x - owner.zoom * owner.viewportWidth / 2 + r.x < 0) {
			owner.position.x = owner.zoom * owner.viewportWidth / 2;
			hit = true;
		}

		// right

		if (owner.zoom * owner.viewportWidth < r.width) {
			// The right edge is only clamped when the whole view is narrower than the bounds.
			if (r.x + r.width - right < 0) {
				owner.position.x = r.x + r.width - owner.viewportWidth * owner.zoom / 2;
				hit = true;
			}
		}

		// bottom

		if (bot + r.y < 0) {
			owner.position.y = owner.zoom * owner.viewportHeight / 2;
			hit = true;
		}

		// top
		if (owner.zoom * owner.viewportHeight < r.height) {
			if (r.y + r.height - top < 0) {
				owner.position.y = r.y + r.height - owner.zoom * owner.viewportHeight / 2;
				// The top clamp returns right away, so it is the last correction made.
				return true;
			}
		}

		return hit;
	}

	public void follow(Actor top) {
		setTarget(top, 0, 0);
	}

	public void setTarget(Actor a, float ox, float oy) {
		this.target = a;
		this.offsetX = ox;
		this.offsetY = oy;
	}

	public float getBottom() {
		return owner.position.y - owner.viewportHeight * owner.zoom / 2;
	}

	public float getHeight() {
		return owner.zoom * owner.viewportHeight;
	}

	public float getLeft() {
		return owner.position.x - owner.viewportWidth  * owner.zoom / 2;
	}

	public float getWidth() {
		return owner.viewportWidth * owner.zoom;
	}

	public void setPosition(float x, float y) {
		Vector3 pos = owner.position;
		pos.x = x;
		pos.y = y;
		clampToBounds();
	}

	public void setBounds(Rectangle r) {
		this.bounds = r;
	}

	/**
	 * This also raises or lowers the floor that both zoom-in paths stop at.
	 */
	public void setScale(float s) {
		owner.zoom = s;
		minScale = s;
	}

	public void setGain(float g) {
		gain = g;
	}

	public void updateSteering(float delta) {
		if (pursuing) {
			tracker.act(delta);
			setScale(tracker.getX());
			clampToBounds();
			if (tracker.getActions().size == 0) {
				pursuing = false;
			}
		}
		if (target == null) {
			return;
		}
		if (frozen) {
			return;
		}
		Vector3 ownerPosition = owner.position;
		float sx = ownerPosition.x;
		float sy = ownerPosition.y;
		float tx = target.getX() + offsetX;
		float ty = target.getY() + offsetY;
		float distSqr = SpriteWorld.distanceSquared(sx, sy, tx, ty);
		// Subtracting stopRadius squared makes a camera within stopRadius of the target hold
		// still.
		distSqr -= stopRadius * stopRadius;
		if (distSqr < 0) {
			return;
		}
		double dist = Math.sqrt(distSqr);

		// For example, a camera at (0,0) with its target at (30,40) gives 2500 - 25 = 2475, whose
		// square root is about 49.75; with gain 6 and delta 1/60, the step is about 4.97 units
		// along the direction to the target.
		float force = gain * (float) (dist * delta);
		steering.x = tx - sx;
		steering.y = ty - sy;
		if (force > maxForce)
			force = maxForce;
		// Steps under 0.1 units are skipped to avoid jitter near the target.
		if (force > 0 && force < .1) {
			return;
		}
		if (force < 0 && force > -.1) {
			return;
		}
		steering.nor().scl(force);
		Vector3 ownerPosition1 = owner.position;
		ownerPosition1.x = ownerPosition1.x + steering.x;
		ownerPosition1.y = ownerPosition1.y + steering.y;

		if (scaleSteering) {
			if (owner.zoom > minScale) {
				owner.zoom -= owner.zoom * .5 * delta;
				if (owner.zoom < minScale) {
					owner.zoom = minScale;
				}
			}
			adjustSpeed(delta);
		}

		clampToBounds();
	}

	public void moveTo(float x, float y, Interpolation in, boolean immediate) {
		if (immediate) {
			tracker.clearActions();
		}
		// The tween starts from the current zoom, so it runs from the present scale to x.
		tracker.setX(owner.zoom);
		tracker.addAction(TweenActions.createMoveTo(x, 0, y, in));
		pursuing = true;
	}

}
