package actors;

import com.badlogic.gdx.math.Vector2;

/** An actor whose horizontal velocity is slowed to a stop over time.
 */
public abstract class SlidingActor extends GameEntity {

	private Vector2 startPosition = new Vector2();
	private Vector2 lastPosition = new Vector2();
	private float velocityX;
	private boolean isDragging, isHeld;
	public float friction = 50f;
	protected float minSpeed = 300f;
	protected float maxSpeed = 800f;

	public SlidingActor() {
		gravity = 0;
	}

	@Override
	public void onUpdate(float delta) {
		super.onUpdate(delta);
		if (!isSolid() || isHeld || isDragging) {
			return;
		}
		// Slow the horizontal velocity down until it reaches zero
		if (velocityX > 0.1f || velocityX < -0.1f) {
			velocity.x -= velocityX * 2 * delta;
			// Once the sign flips, the velocity is clamped to zero so the actor does not slide
			// back.
			if ((velocityX > 0 && velocity.x <= 0) || (velocityX < 0 && velocity.x >= 0)) {
				velocityX = 0;
				velocity.x = 0;
			}
		}
	}
	
	/** A horizontal velocity given to the actor starts a new slide from that speed. */
	@Override
	public void setVelocityX(float x) {
		super.setVelocityX(x);
		velocityX = x;
	}

	@Override
	protected void onCollisionStart(GameEntity other) {
		super.onCollisionStart(other);
		// Any collision ends the slide.
		velocityX = 0;
	}

}
