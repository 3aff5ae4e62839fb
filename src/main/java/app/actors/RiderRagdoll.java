/*
 * Builds and drives a jointed rider made of a torso body plus head, upper and lower arm, and upper
 * and lower leg bodies, each with its own actor. createRagdoll must run after the actor has its
 * position, because every body and joint anchor is placed relative to getX() and getY() and
 * divided by 30. Each update samples torso speed to swap head sprites and play fear sounds. kill
 * turns off the knee and elbow motors, shows the hurt head and frees the legs, while
 * onSceneChanged adds or removes the limb actors alongside this one.
 */
package app.actors;

import app.game.GameApp;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.Group;

public class RiderRagdoll extends PhysicsActor {
	private Body legLowerBody;
	private Body armLowerBody;
	private RevoluteJoint neckJoint;
	private RevoluteJoint kneeJoint;
	private RevoluteJoint elbowJoint;
	private Body headBody;
	private PhysicsActor legUpperActor;
	private PhysicsActor legLowerActor;
	private PhysicsActor armUpperActor;
	private PhysicsActor armLowerActor;
	private PhysicsActor headActor;
	private Image headTexture;
	private Image headHurtTexture;
	private Image headFearTexture;

	/**
	 * Counts down to the next fear check; it starts at 0, so the very first update already checks.
	 */
	private float screamTimer;
	/**
	 * Set only by kill; once true, fear checks stop and later kill calls return early.
	 */
	private boolean screaming = false;
	/**
	 * Seconds left before another scream may play; update lowers it.
	 */
	private float screamCooldown = 0;

	/**
	 * True while the torso's last sampled speed was above the fear threshold.
	 */
	private boolean panicking = false;

	private final PlayerVehicle config;
	@SuppressWarnings("unused")
	private final LevelScreen game;

	public RiderRagdoll(LevelScreen game, PlayerVehicle config) {
		this.game = game;
		this.config = config;

		setSprite(GameApp.createImage("rider_body"));
		setExtraOffset(0, -1);

		legUpperActor = new PhysicsActor(GameApp.createImage("rider_leg_upper"));
		legLowerActor = new PhysicsActor(GameApp.createImage("rider_leg_lower"));
		legLowerActor.setExtraOffset(3, 0);
		armUpperActor = new PhysicsActor(GameApp.createImage("rider_arm_upper"));
		armLowerActor = new PhysicsActor(GameApp.createImage("rider_arm_lower"));
		headActor = new PhysicsActor(GameApp.createImage("rider_head"));
		headActor.setExtraOffset(0, 3);

		this.headTexture = GameApp.createImage("rider_head");
		this.headHurtTexture = GameApp.createImage("rider_head2");
		this.headFearTexture = GameApp.createImage("rider_head3");
	}

	private void onCalmDown() {
	}
	private void updateFear() {
		// len2 is the squared speed, so 400 means a speed above 20; for example, velocity (15, 15)
		// gives 450 and starts panic.
		if (body.getLinearVelocity().len2() > 400) {
			if (!panicking) {
				panicking = true;
				headActor.setSprite(headFearTexture);
				playScream();
			}
		} else {
			// Only the switch from panicking to calm restores the face and laughs, so the laugh
			// plays once per calm-down.
			if (panicking) {
				panicking = false;
				headActor.setSprite(headTexture);
				onCalmDown();

				GameApp.soundPlayer.play("laugh.ogg");
			}
		}
	}

	private void playScream() {
		if (screaming) {
			return;
		}
		// update calls this every frame while panicking, so the cooldown is what spaces screams 2
		// to 5 seconds apart.
		if (screamCooldown > 0) {
			return;
		}
		screamCooldown = MathUtils.random(2f, 5f);
		// Picks one of two scream clips with even odds.
		double v = MathUtils.random();
		GameApp.soundPlayer.play(v > 0.5 ? "scream1.ogg" : "scream2.ogg");
	}

	private void unlockLimbs() {
		legLowerActor.setDynamic(true);
		legUpperActor.setDynamic(true);
	}

	public Body createRagdoll(World world, String bodyLabel) {
		BodyFactory.BodyFilter filter = new BodyFactory.BodyFilter();
		// The torso uses category 8 and the limbs category 2; the torso mask 65525 lacks bits 2
		// and 8, and the limb mask 65521 also lacks bit 4.
		filter.categoryBits = 8;
		filter.maskBits = 65525;
		this.body = BodyFactory.createBoxBody(world, new Rectangle(0, 0, 18, 24), false, filter);
		this.body.setTransform(getX() / 30f, getY() / 30f, -0.17444445f);
		this.body.setUserData(new BodyUserData(this, bodyLabel));

		BodyFactory.BodyFilter limbFilter = new BodyFactory.BodyFilter();
		limbFilter.categoryBits = 2;
		limbFilter.maskBits = 65521;
		headBody = BodyFactory.createCircleBody(world, 10, false, limbFilter);
		// Each part is placed by a pixel offset from the actor position, then divided by 30 like
		// the torso.
		headBody.setTransform((getX() + 5) / 30f,
				(getY() + 25) / 30f, -0.17444445f);
		headBody.setUserData(new BodyUserData(headActor, bodyLabel));

		Body armUpperBody = BodyFactory.createBoxBody(world, new Rectangle(0, 0, 20, 7), false, limbFilter);
		armUpperBody.setTransform((getX() + 10) / 30f,
				(getY() + 4) / 30f, -0.7326667f);
		armUpperBody.setUserData(new BodyUserData(armUpperActor, bodyLabel));

		armLowerBody = BodyFactory.createBoxBody(world, new Rectangle(0, 0, 20, 7), false, limbFilter);
		armLowerBody.setTransform((getX() + 25) / 30f,
				(getY() - 5) / 30f, -0.41866666f);
		armLowerBody.setUserData(new BodyUserData(armLowerActor, bodyLabel));

		Body legUpperBody = BodyFactory.createBoxBody(world, new Rectangle(0, 0, 8, 24), false, limbFilter);
		legUpperBody.setTransform((getX() + 6) / 30f,
				(getY() - 19) / 30f, 1.2211112f);
		legUpperBody.setUserData(new BodyUserData(legUpperActor, bodyLabel));
		legLowerBody = BodyFactory.createBoxBody(world, new Rectangle(0, 0, 8, 24), false, limbFilter);
		legLowerBody.setTransform((getX() + 10) / 30f,
				(getY() - 33) / 30f, -0.2616667f);
		legLowerBody.setUserData(new BodyUserData(legLowerActor, bodyLabel));
		// Hip joint between the torso and the upper leg, with limits -79 to 43.
		BodyFactory.createRevoluteJointWithLimits(world, this.body, legUpperBody,
				new Vector2((getX() - 2) / 30f, (getY() - 16) / 30f),
				-79, 43);
		this.kneeJoint = BodyFactory.createRevoluteJointWithLimits(world, legUpperBody, legLowerBody,
				new Vector2((getX() + 13.5f) / 30f,
						(getY() - 20) / 30f),
				-45, 88);
		// The knee motor drives at speed -3 but with at most torque 3, so it holds a pose that
		// stronger forces can still bend; kill turns it off.
		this.kneeJoint.enableMotor(true);
		this.kneeJoint.setMaxMotorTorque(3);
		this.kneeJoint.setMotorSpeed(-3);

		BodyFactory.createRevoluteJointWithLimits(world, this.body, armUpperBody,
				new Vector2((getX() + 3) / 30f, (getY() + 10) / 30f),
				-121, 92);
		this.elbowJoint = BodyFactory.createRevoluteJointWithLimits(world, armUpperBody,
				armLowerBody, new Vector2((getX() + 16) / 30f,
						(getY() - 2) / 30f),
				0, 123);

		// Neck limits of -6 to 0 leave the head almost fixed to the torso.
		neckJoint = BodyFactory.createRevoluteJointWithLimits(world, this.body, headBody,
				new Vector2((getX() + 2.5f) / 30f, (getY() + 14) / 30f), -6,
				0);

		return this.body;
	}

	public void kill() {
		// Runs once, because screaming stays true after the first call.
		if (this.screaming) {
			return;
		}
		this.screaming = true;
		this.elbowJoint.enableMotor(false);
		this.kneeJoint.enableMotor(false);
		this.headActor.setSprite(headHurtTexture);
		unlockLimbs();
		// The death scream is skipped if a fear scream played within the cooldown.
		if (screamCooldown <= 0) {
			GameApp.soundPlayer.play("scream.ogg");
		}
	}

	public Body armLowerBody() {
		return armLowerBody;
	}

	public Body headBody() {
		return headBody;
	}

	public Body legLowerBody() {
		return legLowerBody;
	}

	/**
	 * The torso: the body the ragdoll's actor follows.
	 */
	public Body torsoBody() {
		return body;
	}

	/**
	 * After a crash, once the rider's joints to the bike are gone: the rider goes limp.
	 */
	public void onStopAll() {
		kill();
	}

	/**
	 * Moves the rider up by the given height, e.g. to the ground a ray found below it.
	 */
	public void adjustHeight(float height) {
		moveBy(0, height);
	}

	public void onImpact(float vel) {
		if (vel > 3) {
			headActor.setSprite(headFearTexture);
		}
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		// After kill, no more fear checks run; before that, speed is sampled every 0.3 seconds,
		// not every frame.
		if (!screaming) {
			screamTimer -= dt;
			if (screamTimer < 0) {
				screamTimer = 0.3f;
				updateFear();
			}
		}
		if (screamCooldown > 0) {
			screamCooldown -= dt;
		}
		if (panicking) {
			playScream();
		}
	}

	@Override
	protected void onSceneChanged(Group parent) {
		super.onSceneChanged(parent);

		// Each limb is inserted right after the previous one, giving the draw order torso, head,
		// upper leg, lower leg, upper arm, lower arm, so the arms draw on top.
		if (parent != null) {
			// Limbs.
			parent.addActorAfter(this, headActor);
			parent.addActorAfter(headActor, legUpperActor);
			parent.addActorAfter(legUpperActor, legLowerActor);
			parent.addActorAfter(legLowerActor, armUpperActor);
			parent.addActorAfter(armUpperActor, armLowerActor);

			// The legs start non-dynamic, and only unlockLimbs, called from kill, switches them
			// back.
			this.legLowerActor.setDynamic(false);
			this.legUpperActor.setDynamic(false);
		} else {
			// On removal, each limb is detached only if it still has a parent.
			if (headActor.hasParent()) {
				headActor.remove();
			}

			if (legUpperActor.hasParent()) {
				legUpperActor.remove();
			}

			if (legLowerActor.hasParent()) {
				legLowerActor.remove();
			}

			if (armUpperActor.hasParent()) {
				armUpperActor.remove();
			}

			if (armLowerActor.hasParent()) {
				armLowerActor.remove();
			}
		}
	}
}
