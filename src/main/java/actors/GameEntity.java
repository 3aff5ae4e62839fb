package actors;

import java.util.Iterator;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;

import animation.Animator;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import spriter.SpriterAnimator;
import app.counter.CountingTask;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * standalone playing objects with physics and collision shapes. Extensible
 * with shadows, animations, and child groups.
 */

public class GameEntity extends Actor {
	protected static Pool<CountingTask> POOL = new Pool<CountingTask>() {
		@Override
		protected CountingTask newObject() {
			return new CountingTask(0);
		}
	};
	private boolean wasOutside;
	protected boolean collidedThisFrame;
	protected float shadowX;
	protected float shadowY;
	protected float shadowOffsetX;
	protected float shadowOffsetY;
	
	protected float behaviorX;
	protected float behaviorY;
	protected float behaviorScaleX;
	protected float behaviorScaleY;
	protected float groupX;
	protected float groupY;
	protected float groupShiftX;
	protected float groupShiftY;
	private Image shadow;
	
	private Animator behavior;
	protected Group group;
	protected boolean solid = true;
	protected Rectangle bounds;
	protected GameEntity targetEntity;
	protected Texture texture;
	public float width = 32;
	public float height = 32;
	public float radius = 32;
	public boolean debugDraw = false;
	private boolean hovered = false;
	private boolean locked = false;
	private boolean frozen = false;
	public float anchorX = .5f;
	public float airDrag = 0;
	public float groundDrag = 0;
	protected SpriteWorld world;

	public boolean active = true;
	protected float forceScale = 1.0f;
	protected float maxSpeedX = 0;
	protected float maxSpeedY = 0;
	protected float minSpeedY = 0;
	protected float timeScale = 1.0f;
	protected float spin;
	protected boolean followsTarget = false;
	// 0 = box, 1 = circle
	protected int type = 0;
	public boolean outside;
	protected boolean drawOutside;
	protected boolean paused = false;
	private Vector2 tmp = new Vector2();
	public float spinDamping = 0;
	public float touchX = 0;
	public float margin = 0;
	public boolean dirty;
	public Array<GameEntity> blockers = new Array<>();
	/**
	 * Far-off placeholder. needsRespawn starts true, so the first checkRespawn records the real
	 * spawn.
	 */
	public Vector2 spawn = new Vector2(-99999, -99999);
	protected float respawnRange = 300;
	protected float respawnMargin = 64;
	public boolean spawnDisabled = false;
	public boolean needsRespawn = true;
	protected int drawOrder = 0;
	protected Vector2 centerOffset = new Vector2(0, 1);
	public Vector2 acceleration = new Vector2();
	public Vector2 velocity = new Vector2();
	public Vector2 position = new Vector2(0, 0);
	protected Vector2 displacement = new Vector2();
	public Vector2 previousVelocity = new Vector2();
	/**
	 * The same vector as velocity: the steering code (SteeringController) reads, saves and writes
	 * the velocity under this name.
	 */
	public final Vector2 movement = velocity;
	/** The speed a blocked axis keeps, reversed: 0 stops it, 1 bounces back at full speed. */
	public float bounce = 0;
	/** How much of the world's gravity this entity gets; 0 leaves it floating. */
	public float gravity = 1;
	/** Set to leave this entity out of the world's gravity. */
	public boolean gravityDisabled = false;
	/** Caps the speed in any direction; 0 means no limit. */
	protected float maxSpeed = 0;
	/** Set when a steered vehicle ran into this entity; endUpdate clears it. */
	public boolean touched = false;
	/** A steered vehicle does not push this entity when it was the last one to push it. */
	public GameEntity lastPusher;
	/**
	 * With checksTargets set, the world tests this entity against collisionTargets (or, when
	 * that is empty, against every vehicle) instead of steering it.
	 */
	public boolean checksTargets = false;
	public Array<GameEntity> collisionTargets = new Array<>();
	/** Written by the world each frame: false once any edge is outside the view. */
	public boolean inView = true;
	/** Written by the world each frame: true when the entity is beyond the view plus cullMargin. */
	public boolean offscreen = false;
	/** How far past the view an entity still counts as visible, as a fraction of the view size. */
	public float cullMargin = .5f;

	/**
	 * setSize runs while type is still 0, so bounds exists before updateBounds, getRight or getTop
	 * read it.
	 */
	public GameEntity() {
		setTouchable(Touchable.disabled);
		setSize(width, height);
	}

	/**
	 * Draws the attached animator at the entity's position, rotation and scale. While frozen,
	 * delta is 0, so the animation holds its frame.
	 */
	private void drawBackground(Batch batch, float parentAlpha) {
		if (behavior == null) {
			return; // nothing to draw
		}
		behavior.setRotation(getRotation());
		behavior.setScale(getScaleX(), getScaleY());
		float delta = 0;
		// With rotation and a scale offset, the offset is rotated around the entity so the
		// animation stays attached as it turns.
		if (getRotation() != 0
				&& !(behaviorScaleX == 0 && behaviorScaleY == 0)) {
			tmp.set((behaviorX + behaviorScaleX) * getScaleX(), behaviorY
					+ behaviorScaleY);
			tmp.rotate(getRotation());
			behavior.setPosition(getX() + tmp.x, getY() + tmp.y);
		} else {
			behavior.setPosition(getX() + behaviorX * getScaleX()
					+ behaviorScaleX * getScaleX(), getY() + behaviorY
					+ behaviorScaleY);
		}
		if (!this.frozen) {
			delta = Gdx.graphics.getDeltaTime();
		}

		Color color = getColor();
		behavior.draw(batch, delta, parentAlpha * color.a);
	}

	/**
	 * A non-transform group cannot rotate or scale itself, so rotation and scale are pushed to
	 * each child instead.
	 */
	private void drawChildren(Batch batch, float parentAlpha) {
		if (group == null) {
			return;
		}
		group.setX(getX() + groupX + groupShiftX);
		group.setY(getY() + groupY + groupShiftY);
		if (!group.isTransform()) {
			if (getRotation() != 0) {
				scaleChildren();
			}
			sizeChildren();
		} else {
			group.setRotation(getRotation());
			group.setScale(getScaleX(), getScaleY());
		}
		Color c = getColor();
		group.setColor(1, 1, 1, c.a * parentAlpha);
		group.draw(batch, parentAlpha);
	}

	private void drawShadow(Batch batch, float parentAlpha) {
		if (shadow == null) {
			return;
		}
		shadow.setX(getX() + shadowX + shadowOffsetX);
		shadow.setY(getY() + shadowY + shadowOffsetY);
		shadow.setScale(getScaleX(), getScaleY());
		shadow.setOrigin(-shadowX - shadowOffsetX, -shadowY - shadowOffsetY);
		shadow.setRotation(getRotation());
		Color color = getColor();
		shadow.setColor(1, 1, 1, color.a * parentAlpha);
		shadow.draw(batch, parentAlpha);
	}

	/**
	 * ge1 is treated as a box and ge2 as a circle. The circle's centre is clamped to the box, and
	 * the distance test is strict, so mere touching does not count.
	 */
	private boolean overlapsCircle(GameEntity ge1, GameEntity ge2) {
		float closestX = ge2.getX();
		float closestY = ge2.getY();
		Rectangle otherBox = ge1.getBounds();
		// Find the closest x point
		if (ge2.getX() < otherBox.x) {
			closestX = otherBox.x;
		} else if (ge2.getX() > otherBox.x + otherBox.width) {
			closestX = otherBox.x + otherBox.width;
		}
		// Find the closest y point
		if (ge2.getY() > otherBox.y + otherBox.height) {
			closestY = otherBox.y + otherBox.height;
		} else if (ge2.getY() < otherBox.y) {
			closestY = otherBox.y;
		}

		float distance = SpriteWorld.distanceSquared(closestX, closestY,
				ge2.getX(), ge2.getY());
		return distance < ge2.radius * ge2.radius;
	}

	private void scaleChildren() {
		float sx = getRotation();
		Iterator iterator = group.getChildren().iterator();
		while (iterator.hasNext()) {
			((Actor) iterator.next()).setRotation(sx);
		}
	}

	private void sizeChildren() {
		float sx = getScaleX();
		float sy = getScaleY();
		Iterator iterator = group.getChildren().iterator();
		while (iterator.hasNext()) {
			Actor a = (Actor) iterator.next();
			a.setScaleX(sx);
			a.setScaleY(sy);
		}
	}

	/** Actor's own y setter, kept in step with position and bounds through setTop. */
	@Override
	public void setY(float y) {
		setTop(y);
	}

	public void setTop(float top) {
		super.setY(top);
		position.y = top;
		updateBounds();
	}

	public void onUpdate(float delta) {
	}

	/**
	 * Order matters: accelerate, apply drag, clamp speeds, add the target's motion, move, then
	 * rotate and refresh bounds. The speed clamps act on this step's displacement and also write
	 * the clamped speed back to velocity.
	 */
	public final void updatePhysics(float delta) {
		previousVelocity.set(velocity);
		tmp.set(acceleration).scl(delta);
		velocity.add(tmp);
		// A vertical velocity above 50 forces the entity solid for this and later steps.
		if (velocity.y > 50) {
			setSolid(true);
		}
		collidedThisFrame = isSolid();
		if (!isSolid()) {
			// Drag is scaled by delta * 60, so the value is the loss per frame at 60 fps. For
			// example, 0.05 removes 5% of speed per frame.
			if (airDrag > 0)
				velocity.x *= 1 - airDrag * delta * 60;
		} else {
			if (groundDrag > 0) {
				velocity.x *= 1 - groundDrag * delta * 60;
				velocity.y *= 1 - groundDrag * delta * 60;
			}
		}

		tmp.set(velocity).scl(delta);
		displacement.set(tmp);
		// A negative minSpeedY caps downward speed. With -200 and delta 0.02, the drop per step is
		// at most 4.
		if (velocity.y < 0 && minSpeedY < 0) {
			if (displacement.y < 0 && displacement.y < minSpeedY * delta) {
				displacement.y = minSpeedY * delta;
				velocity.y = minSpeedY;
			}
		}
		// A max speed of 0 means no limit on that axis.
		if (maxSpeedY != 0) {
			if (displacement.y > 0) {
				if (displacement.y > maxSpeedY * delta) {
					displacement.y = maxSpeedY * delta;
					velocity.y = maxSpeedY;
				}
			} else if (displacement.y < 0) {
				if (displacement.y < -maxSpeedY * delta) {
					displacement.y = -maxSpeedY * delta;
					velocity.y = -maxSpeedY;
				}
			}
		}

		if (this.maxSpeedX != 0) {

			if (displacement.x > 0) {
				if (displacement.x > maxSpeedX * delta) {
					displacement.x = maxSpeedX * delta;
					velocity.x = maxSpeedX;
				}
			} else if (displacement.x < 0) {
				if (displacement.x < -maxSpeedX * delta) {
					displacement.x = -maxSpeedX * delta;
					velocity.x = -maxSpeedX;
				}
			}
		}
		// maxSpeed caps the speed in any direction, after the per-axis caps.
		if (maxSpeed != 0 && velocity.len2() > maxSpeed * maxSpeed) {
			velocity.limit(maxSpeed);
			displacement.set(velocity).scl(delta);
		}
		// A non-solid follower is carried along by its target's velocity for this step.
		if (targetEntity != null && followsTarget) {
			if (!isSolid()) {
				tmp.set(targetEntity.velocity).scl(delta);
				displacement.add(tmp);
			}
		}

		position.add(displacement);
		this.setLeft(position.x);
		this.setTop(position.y);
		this.rotateBy(spin * delta);
		// Spin damping is applied once per call and is not scaled by delta.
		spin *= (1 - spinDamping);
		updateBounds();
	}

	/**
	 * Only boxes keep bounds in sync. Circles work from getX, getY and radius.
	 */
	protected void updateBounds() {
		if (type == 0) {
			bounds.x = getX() - width / 2;
			bounds.y = getY() - height / 2;
		}
	}

	public void applyForce(Vector2 f, float delta) {
		velocity.x += f.x * delta * forceScale;
		velocity.y += f.y * delta * forceScale;
	}

	/**
	 * Collects the blockers within respawnRange and records the current position as the new spawn.
	 */
	public void resetToSpawn() {
		world.collectNearby(this, respawnRange, blockers);
		spawn.set(this.position);
		needsRespawn = false;
	}

	public void onSpawn(GameEntity parent) {
	}

	@Override
	public float getRight() {
		if (type == 0) {
			return this.bounds.x + this.bounds.width;
		}
		if (type == 1) {
			return getX() + radius;
		}
		return super.getRight();
	}

	/**
	 * margin widens the border on all sides. onLeave fires on the frame the entity comes back
	 * inside.
	 */
	protected void checkOutOfBounds(Rectangle worldBorder) {
		wasOutside = outside;
		outside = false;
		if (getLeftEdge() > worldBorder.x + worldBorder.width + margin
				|| getRight() < worldBorder.x - margin
				|| getBottomEdge() > worldBorder.y + worldBorder.height + margin
				|| getTop() < worldBorder.y - margin) {
			outside = true;
		}
		if (wasOutside && !outside) {
			onLeave();
		}
		wasOutside = outside;
	}

	/**
	 * A new spawn is recorded when the entity strays more than respawnRange - respawnMargin on
	 * either axis, which is 236 with the defaults.
	 */
	public void checkRespawn() {
		if (world == null) {
			return;
		}
		if (locked) {
			return;
		}
		if (needsRespawn) {
			resetToSpawn();
			return;
		}
		float dx = getX() - spawn.x;
		float dy = getY() - spawn.y;
		if (dx > respawnRange - respawnMargin || dx < -respawnRange
				+ respawnMargin || dy < -respawnRange + respawnMargin
				|| dy > respawnRange - respawnMargin) {
			resetToSpawn();
		}
	}

	/**
	 * Debug shape: a filled rectangle for boxes and a circle outline for circles.
	 */
	protected void createTexture() {
		Pixmap px = null;
		if (type == 0) {
			px = new Pixmap((int) width, (int) height, Pixmap.Format.RGBA8888);
			px.setColor(0, 0, 0, 1);
			px.fillRectangle(0, 0, (int) width, (int) height);
		}

		if (type == 1) {
			px = new Pixmap((int) radius * 2, (int) radius * 2,
					Pixmap.Format.RGBA8888);
			px.setColor(0, 0, 0, 1);
			px.drawCircle((int) radius, (int) radius, (int) radius);

		}
		if (texture != null) {
			texture.dispose();
		}
		texture = new Texture(px);
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		px.dispose();
	}

	public void dispose() {
		if (texture != null) {
			texture.dispose();
		}
		if (behavior != null) {
			behavior.dispose();
		}
	}

	/**
	 * Shadow is always drawn first. drawOrder 1 puts the children under the animation.
	 */
	protected void drawContent(Batch batch, float parentAlpha) {
		int o = this.drawOrder;
		drawShadow(batch, parentAlpha);
		if (o == 1) {
			drawChildren(batch, parentAlpha);
			drawBackground(batch, parentAlpha);
		} else {
			drawBackground(batch, parentAlpha);
			drawChildren(batch, parentAlpha);
		}
	}

	@Override
	public float getTop() {
		if (type == 0) {
			return this.bounds.y + this.bounds.height;
		}
		if (type == 1) {
			return getY() + radius;
		}
		return super.getTop();
	}

	public float getBottomEdge() {
		if (type == 0) {
			return this.bounds.y;
		}
		if (type == 1) {
			return getY() - radius;
		}
		return getY();
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public float getLeftEdge() {
		if (type == 0) {
			return this.bounds.x;
		}
		if (type == 1) {
			return getX() - radius;
		}
		return getX();
	}

	public int getType() {
		return this.type;
	}

	public Rectangle getHitBox() {
		return this.bounds;
	}

	protected void onHit(GameEntity hitFrom) {
	}

	/**
	 * x and y are local to the entity's centre. Children in the group are tested first, so they
	 * take precedence.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (!isVisible()) {
			return null;
		}
		if (group != null) {
			Actor a = group.hit(x, y, touchable);
			if (a != null) {
				return a;
			}
		}
		if (x < -getWidth() / 2) {
			return null;
		}
		if (x > getWidth() / 2) {
			return null;
		}
		if (y > getHeight() / 2) {
			return null;
		}
		if (y < -getHeight() / 2) {
			return null;
		}
		return this;
	}

	/**
	 * onCollisionStart fires only if the entity was solid at the last physics step. If e lies
	 * above this entity's top, it is reported through onHit instead.
	 */
	public void collide(GameEntity e) {
		if (e.getTop() < this.getBottomEdge()) {
			if (getX() > e.getX()) { // we are on right
				float left = getLeftEdge();
				float right = e.getRight();
			} else { // we are on left
				float left = e.getLeftEdge();
				float right = getRight();
			}
			onOverlap(e);
			if (collidedThisFrame) {
				onCollisionStart(e);
			}

		} else if (e.getBottomEdge() > this.getTop()) {

			// hit this object's top
			onHit(e);
		}
	}

	protected void onCollisionStart(GameEntity e) {
	}

	/**
	 * Edge tests reject cheaply first, then an exact test runs for each shape pair. Type 2 hands
	 * the test to the other entity.
	 */
	public boolean overlaps(GameEntity o) {
		// x
		if (o.getLeftEdge() > this.getRight())
			return false;
		if (o.getRight() < this.getLeftEdge())
			return false;
		// y
		if (o.getBottomEdge() > this.getTop())
			return false;
		if (o.getTop() < this.getBottomEdge())
			return false;
		if (type == 0 && o.getType() == 0) {
			if (this.getBounds().overlaps(o.getBounds())) {
				return true;
			}
			return false;
		}
		if (type == 1 && o.getType() == 1) {
			return (radius + o.radius)
					* (radius + o.radius) > SpriteWorld.distanceSquared(
					this.getX(), this.getY(), o.getX(), o.getY());
		}

		if (type == 0 && o.getType() == 1) {
			return overlapsCircle(this, o);
		}
		if (type == 1 && o.getType() == 0) {
			return overlapsCircle(o, this);
		}
		if (o.getType() == 2) {
			return o.overlaps(this);
		}
		return false;

	}

	protected void onSeparate(GameEntity e) {
	}

	/**
	 * Only the blockers gathered at the last resetToSpawn are checked.
	 */
	public boolean isClear(float x, float y) {
		for (int i = 0; i < blockers.size; i++) {
			GameEntity b = blockers.get(i);
			if (b.contains(x, y)) {
				return false;
			}
		}
		return true;
	}

	public boolean isSolid() {
		return solid;
	}

	@Override
	public void moveBy(float dx, float dy) {
		super.moveBy(dx, dy);
		position.x += dx;
		position.y += dy;
		updateBounds();
	}

	public boolean isHovered() {
		return hovered;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean contains(float x, float y) {
		if (type == 0) {
			return bounds.contains(x, y);
		}
		if (type == 1) {
			float distance = SpriteWorld.distanceSquared(position.x, position.y,
					x, y);
			return (distance < radius * radius);
		}
		return false;
	}

	protected boolean isColliding() {
		return collidedThisFrame;
	}

	public void onCollide(GameEntity e) {
	}

	protected void onStart() {
	}

	protected void onLeave() {
		if (behavior!=null&&behavior instanceof SpriterAnimator){
			((SpriterAnimator)behavior).reset();
		}
	}

	public void onTick(float delta) {
	}

	public void freeze() {
		frozen = true;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (shadow != null) {
			shadow.act(delta);
		}
		if (group != null) {
			group.act(delta);
		}
	}

	public void unfreeze() {
		frozen = false;
	}

	/**
	 * Routed through setSize so the box bounds are rebuilt.
	 */
	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		setSize(width, height);
	}

	public void setBehavior(Animator b) {
		behavior = b;
	}

	public void setSolid(boolean solid) {
		this.solid = solid;
	}

	/**
	 * Keeps position and bounds in step with the actor's coordinates.
	 */
	public void setPositionXY(float x, float y) {
		super.setPosition(x, y);
		position.x = x;
		position.y = y;
		updateBounds();
	}

	public void setType(int t) {
		this.type = t;
	}

	/** Actor's own position setter, kept in step with position and bounds through setPositionXY. */
	@Override
	public void setPosition(float x, float y) {
		setPositionXY(x, y);
	}

	public void onTouch(float x, float y, int pointer) {
		setPositionXY(x, y);
	}

	/**
	 * The world queue is notified only when the value actually changes.
	 */
	public void setHovered(boolean hovered) {
		if (this.hovered == hovered) {
			return;
		}
		this.hovered = hovered;
		if (world != null) {
			world.queueActor(this);
		}
	}

	public void setLocked(boolean locked) {
		if (this.locked == locked) {
			return; // redundant
		}
		this.locked = locked;
		if (world != null) {
			world.queueActor(this);
		}
	}

	public void setCenterOffset(float x, float y) {
		centerOffset.x = x;
		centerOffset.y = y;
	}

	public void setTargetEntity(GameEntity t) {
		targetEntity = t;
	}

	/**
	 * Entities outside the world border are skipped unless drawOutside is set. The debug shape is
	 * drawn over the content.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!drawOutside && outside) {
			return;
		}
		drawContent(batch, parentAlpha);

		if (!SpriteWorld.debugEnabled) {
			return;
		} 
		if (texture==null){
			return;
		}

		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		if (type == 0) {
			batch.draw(texture, getX() - width / 2, getY() - height / 2);
		}

		if (type == 1) {
			batch.draw(texture, getX() - radius, getY() - radius);
		}
	}

	public void setLocation(float x, float y) {
		setVelocityX(x);
		setVelocityY(y);
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		this.width = width;
		this.height = height;
		if (type == 0) {
			bounds = new Rectangle(0, 0, width, height);
			bounds.x = getX() - width / 2;
			bounds.y = getY() - height / 2;
			if (SpriteWorld.debugEnabled) {
				createTexture();
			}
		}
	}

	public void setLocationVec(Vector2 l) {
		setVelocityX(l.x);
		setVelocityY(l.y);
	}

	public void setVelocityX(float x) {
		velocity.x = x;
	}

	public void setVelocityY(float y) {
		velocity.y = y;
	}

	public void setSpawner(SpriteWorld spriteWorld) {
		this.world = spriteWorld;
	}

	@Override
	public void setWidth(float w) {
		super.setWidth(w);
		setSize(w, height);
	}

	public void onOverlap(GameEntity e) {
	}

	/** Actor's own x setter, kept in step with position and bounds through setLeft. */
	@Override
	public void setX(float x) {
		setLeft(x);
	}

	public void setLeft(float l) {
		super.setX(l);
		position.x = l;
		updateBounds();
	}

	public void moveBy(Vector2 v) {
		setLeft(getX() + v.x);
		setTop(getY() + v.y);
	}

	/** Called by the world when it adds (w) or drops (null) the entity. */
	public void setWorld(SpriteWorld w) {
		setSpawner(w);
	}

	/** Only an enabled entity has its view bounds checked. */
	public boolean isEnabled() {
		return active;
	}

	/** Marks the entity outside the given view, so draw skips it; see checkOutOfBounds. */
	public void applyView(Rectangle view) {
		checkOutOfBounds(view);
	}

	/** A passive entity is not steered: a locked one needs no blockers (see checkRespawn). */
	public boolean isPassive() {
		return isLocked();
	}

	/** A static entity is left out of the world's pairwise collision pass. */
	public boolean isStatic() {
		return isHovered();
	}

	/** Adds the world's gravity, scaled by this entity's gravity factor. */
	public void applyGravity(Vector2 g, float delta) {
		applyForce(g, delta * gravity);
	}

	/** A visible entity's step starts by refreshing its blockers where needed. */
	public void beginUpdate() {
		if (dirty) {
			flushDirty();
		}
		checkRespawn();
	}

	/** The entity's own logic for the step, after its physics. */
	public void updateBehavior(float delta) {
		onUpdate(delta);
	}

	/** An entity outside the view only ticks; it gets no physics. */
	public void updateOffscreen(float delta) {
		onTick(delta);
	}

	/** The blockers may hold a removed entity: they are collected afresh on the next step. */
	public void flushDirty() {
		dirty = false;
		needsRespawn = true;
	}

	public void endUpdate() {
		touched = false;
	}

	/** The world is frozen: the animation holds its frame. */
	public void pause() {
		freeze();
	}

	public void resume() {
		unfreeze();
	}

	/**
	 * Called when the screen is shown again: the debug shape texture, made from a pixmap that is
	 * gone, does not survive a lost GL context and is made again.
	 */
	public void restore() {
		if (texture != null && type != 2) {
			texture.dispose();
			createTexture();
		}
	}

}
