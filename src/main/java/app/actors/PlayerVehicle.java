/*
 * Builds and runs the player's bike as several Box2D bodies: a hull traced from the player
 * texture, a sprung slider that carries the front wheel, a hinged rear bogie that carries the rear
 * wheel, and a sliding hook. buildVehicle sets the world, the hull and every part, placing each
 * one at an offset from the actor's pixel position divided by 30 to get meters, so it must run
 * before the drive, hook or destroy calls. Each update drives the suspension motor, sets the
 * Spriter animation speed from the rear wheel, and calls destroy when the suspension or the hinge
 * goes past its bounds. The wheel sprite actors join and leave the scene group along with this
 * actor.
 */
package app.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;

import app.counter.CountingTask;
import app.game.GameApp;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Group;
import shapes.PolygonSimplifier;
import spriter.SpriterAnimator;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;

public class PlayerVehicle extends PhysicsActor {
	private Body frontWheel;
	private Body rearWheel;
	/**
	 * Box the rear wheel turns on, hinged to the hull by bodyHinge within -10 to 0 degrees.
	 */
	private Body rearBogie;
	// NOTE: This is a slider as move as the spring is moved or not
	private Body slider;
	private RevoluteJoint bodyHinge;
	// Suspension between slider and the body
	private PrismaticJoint suspensionJoint;
	// Connection between front wheel and slider
	private Joint frontWheelJoint;
	private Joint rearWheelJoint;
	private SpriterAnimator animator;
	/**
	 * Base maximum force of the suspension motor; update restores it each step before raising it
	 * under deep compression.
	 */
	private float motorForce;
	private Body hookBody;
	/**
	 * Set by destroy so that its removal of joints and the slider runs only once.
	 */
	private boolean destroyed;
	private World world;
	private PhysicsActor frontWheelActor;
	private PhysicsActor rearWheelActor;

	// Could track these types of player movement states
	// number of ticks for each state
	private int dashTicks = 0;
	private int boostTicks = 0;
	private int stunTicks = 0;

	public PlayerVehicle() {
		setExtraOffset(-8, -9);
		animator = new SpriterAnimator("scml/player.scml", GameApp.getAtlas());
		animator.play("run");
		// Speed 0 holds the run animation still until update sets a speed from the rear wheel.
		animator.setSpeed(0);
		frontWheelActor = new PhysicsActor();
		frontWheelActor.setSprite(GameApp.createImage("player_front_wheel"));

		rearWheelActor = new PhysicsActor();
		rearWheelActor.setSprite(GameApp.createImage("player_rear_wheel"));

	}

	public void destroy() {
		if (destroyed)
			return;
		// Only the front wheel joint, the suspension and the slider are removed; the hull, bogie,
		// wheels and hook stay in the world.
		world.destroyJoint(frontWheelJoint);
		world.destroyJoint(suspensionJoint);
		// TODO: remove without error
		world.destroyBody(slider);

		// With the suspension null, update skips its whole block, so nothing touches the destroyed
		// joint again.
		suspensionJoint=null;
		animator.play("destroyed");
		fire(new CountingTask(1));
		destroyed = true;
	}

	private void setAnimationSpeed(float rate) {
		// Scales and flips the wheel's angular velocity, then clamps it to [-2, 2]: -15 rad/s
		// gives 1, and 45 rad/s gives -3, which clamps to -2.
		rate = - rate/15;
		// Positive
		if (rate > 0) {
			if (rate > 2)
				rate = 2;
		}
		else {
			if (rate < -2)
				rate = -2;
		}

		animator.setSpeed(rate);
	}

	@Override
	public void onLoad() {
		super.onLoad();
		animator.active = true;
	}

	@Override
	public void onUnload() {
		super.onUnload();
		animator.active = false;
	}

	/**
	 * Reads the actor's current position, so the actor must be placed before this is called;
	 * returns the hull body.
	 */
	public Body buildVehicle(World world, String userData) {
		this.world = world;
		float[] player_body = BodyFactory.buildCollisionMask("player_body_model", 10);
		Vector2 centroid = BodyFactory.computeCentroid(player_body);
		// Moving the outline onto its vertex average puts the hull body's origin near the middle
		// of the traced shape.
		for (int i=0; i<player_body.length; i+=2) {
			player_body[i]-=centroid.x;
			player_body[i+1]-=centroid.y;
		}

		float[] simplifiedPolygon = PolygonSimplifier.simplify(player_body, 3);
		// Scaling comes after simplifying, so the simplify tolerance of 3 applies to texture
		// pixels.
		BodyFactory.scaleArrayToMeters(simplifiedPolygon);
		// Box2D polygons must be convex, so the outline is cut into triangles, and each triangle
		// becomes its own fixture.
		Array<Polygon> polygons = BodyFactory.triangulate(new Polygon(simplifiedPolygon));
		BodyFactory.BodyFilter filter = new BodyFactory.BodyFilter();
		// 65529 is every bit except 2 and 4, so the hull skips category 4 (itself) and category 2
		// (the other parts).
		filter.maskBits = 65529;
		filter.categoryBits = 4;

		body = BodyFactory.createDynamicPolygonBody(world, polygons, filter);
		body.setTransform((this.getX() - 7) / 30, (this.getY() - 2) / 30, 0);
		body.setUserData(new BodyUserData(this, userData));


		// Reuse the filter
		filter.categoryBits = 2;
		// 65521 clears bits 2, 4 and 8, so the slider, bogie, wheels and hook collide with none of
		// the bike's parts.
		filter.maskBits = 65521;

		slider = BodyFactory.createBoxBody(world, new Rectangle(0,0,20, 6), false, filter);
		// about 116 degrees
		slider.setTransform((this.getX() + 43) / 30, (this.getY() - 20) / 30, 2.0235558f);

		PrismaticJointDef prismaticDef = new PrismaticJointDef();
		prismaticDef.enableLimit = true;
		prismaticDef.upperTranslation = 0;
		// The slider can travel from 0 down to 14 pixels, which is 14/30 m.
		prismaticDef.lowerTranslation = -14.0f/30;
		// TODO: Why do I need this to be super high to not rotate?
		// TODO: Fix the up-down on the springs
		float max = 5;
		float m = 100;
		prismaticDef.maxMotorForce = m;
		prismaticDef.motorSpeed = max;
		prismaticDef.enableMotor = true;
		prismaticDef.collideConnected = false;
		motorForce = m;

		// The joint axis is the x axis turned by the slider's angle, so the spring moves along the
		// slider's length.
		Vector2 local = new Vector2(1, 0);
		local.rotateRad(slider.getAngle());
		Vector2 wcenter = slider.getPosition();

		prismaticDef.initialize(slider, body, wcenter, local);

		suspensionJoint = (PrismaticJoint) world.createJoint(prismaticDef);

		// TODO: Parameterize
		rearBogie = BodyFactory.createBoxBody(world, new Rectangle(0,0,50, 6), false, filter);
		rearBogie.setTransform((this.getX() - 24) / 30, (this.getY() - 24) / 30, 10*3.14f/180);
		// createRevoluteJointWithLimits takes degrees and turns them into radians with 3.14.
		bodyHinge = BodyFactory.createRevoluteJointWithLimits(world, body, rearBogie, new Vector2((this.getX() - 4) / 30, (this.getY() - 20) / 30), -10, 0);
		bodyHinge.enableLimit(true);
		bodyHinge.enableMotor(true);
		// A positive motor speed pushes the bogie toward its upper limit of 0 degrees; onStopAll
		// turns this motor off.
		bodyHinge.setMotorSpeed(5);
		bodyHinge.setMaxMotorTorque(100);
		float diameter = 23f;
		float wheel_y = (this.getY() - 28) / 30;
		// createCircleBody divides by 30, so each wheel gets a radius of 23/30 m.
		frontWheel = BodyFactory.createCircleBody(world, diameter, false, filter);
		frontWheel.setTransform((this.getX() + 50) / 30, wheel_y, 0);
		frontWheel.getFixtureList().get(0).setFriction(0.8f);
		frontWheel.getFixtureList().get(0).setDensity(1);
		frontWheel.setUserData(new BodyUserData(frontWheelActor, "player_front_wheel"));
		RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
		// Anchored at the wheel's center, so the wheel spins freely on the slider.
		revoluteJointDef.initialize(frontWheel, slider, frontWheel.getPosition());
		frontWheelJoint = world.createJoint(revoluteJointDef);

		rearWheel = BodyFactory.createCircleBody(world, diameter, false, filter);
		rearWheel.setTransform((this.getX() - 45) / 30, wheel_y, 0);
		rearWheel.getFixtureList().get(0).setFriction(0.8f);
		rearWheel.getFixtureList().get(0).setDensity(1);
		rearWheel.setUserData(new BodyUserData(rearWheelActor, "player_rear_wheel"));

		revoluteJointDef = new RevoluteJointDef();
		revoluteJointDef.initialize(rearWheel, rearBogie, rearWheel.getPosition());
		rearWheelJoint = world.createJoint(revoluteJointDef);

		hookBody = BodyFactory.createCircleBody(world, 5, false, filter);
		hookBody.setTransform((this.getX() + 12) / 30, (this.getY() + 18) / 30, 0);
		PrismaticJointDef jointDef = new PrismaticJointDef();
		jointDef.collideConnected = false;
		Vector2 dir = new Vector2(1,0);
		dir.rotateRad(0.33144447f);
		Vector2 p = hookBody.getPosition();
		jointDef.initialize(hookBody, body, p, dir);
		jointDef.enableLimit = true;
		jointDef.upperTranslation = 0;
		jointDef.lowerTranslation = -8.0f/30;
		// The hook's motor force and speed both use max (5), far weaker than the suspension's
		// force of 100.
		jointDef.maxMotorForce = max;
		jointDef.motorSpeed = max;
		jointDef.enableMotor = true;

		world.createJoint(jointDef);

		return body;
	}

	public void driveForward(float val) {
		// Torque on the hull tilts the whole bike, 50 per unit of input.
		body.applyTorque(val*50, true);
	}

	public void driveBackward(float val) {
		body.applyTorque(-val*50, true);
	}

	public void spinRearForward() {
		rearWheel.applyTorque(50, true);
	}

	public void spinRearBackward() {
		rearWheel.applyTorque(-50, true);
	}

	public void decrementDashTicks() {
		// Each counter stops at zero, and each is* check is true while its counter is above zero.
		if (dashTicks>0) dashTicks--;
	}

	public void decrementBoostTicks() {
		if (boostTicks>0) boostTicks--;
	}

	public void decrementStunTicks() {
		if (stunTicks>0) stunTicks--;
	}

	public void incrementDashTicks() {
		dashTicks++;
	}

	public void incrementBoostTicks() {
		boostTicks++;
	}

	public void incrementStunTicks() {
		stunTicks++;
	}

	public void onRespawn() {

	}

	public void onSpawn() {

	}

	public void playDestroyAnimation() {
		animator.play("destroyed");
	}

	public Body getHook() {
		return hookBody;
	}

	public boolean isDashing() {
		return dashTicks >0;
	}

	public boolean isBoosting() {
		return boostTicks >0;
	}

	public boolean isStunned() {
		return stunTicks >0;
	}

	public void onReset() {

	}

	/**
	 * Ground contacts of the bike's parts, reported by the level: the bike itself takes no action on
	 * them.
	 */
	public void onLand() {
	}

	public void onRearLand() {
	}

	public void onFrontLand() {
	}

	public void onAirborne() {
	}

	public void onRearAirborne() {
	}

	public void onFrontAirborne() {
	}

	/**
	 * The level is complete; the bike rolls on as it is.
	 */
	public void onSuccess() {
	}

	/**
	 * After a crash, once the rider's joints are gone: the rear hinge motor stops holding the bogie.
	 */
	public void onStopAll() {
		bodyHinge.enableMotor(false);
	}


	@Override
	public void update(float dt) {
		super.update(dt);
		if (suspensionJoint!=null) {
			// For the suspension
			float limit_scale = 30;

			// Joint translation back in pixels; compression gives negative values.
			float t = suspensionJoint.getJointTranslation() * limit_scale;
			// Restored every step so that a past compression boost does not carry over.
			suspensionJoint.setMaxMotorForce(motorForce);

			// Beyond 7 pixels of compression the force grows with depth: t = -14 gives 14 / 3 *
			// 100, about 467.
			if (t < -7) {
				float scale = 3;
				suspensionJoint.setMaxMotorForce(-t / scale * motorForce);
			}

			// Update the animation
			setAnimationSpeed(rearWheel.getAngularVelocity());
			// Detect a fall and kill off the joints
			if (t < -50 || t > 50) {
				// Travel of more than 50 pixels either way counts as a fall and breaks the front
				// assembly.
				destroy();
			}

			// More than 15 degrees on the rear hinge also breaks the bike apart.
			if (bodyHinge.getJointAngle() * 180/3.14f > 15) {
				destroy();
			}
		}
	}

	@Override
	protected void onSceneChanged(Group g) {
		super.onSceneChanged(g);
		if (g!=null) {
			// Both wheels go in right after this actor, so they draw over the body, and the rear
			// wheel comes before the front one.
			g.addActorAfter(this, frontWheelActor);
			g.addActorAfter(this, rearWheelActor);
		}
		else {
			// When the scene is cleared, the wheels are removed only if they are still attached to
			// a group.
			if (frontWheelActor.hasParent())
				frontWheelActor.remove();
			if (rearWheelActor.hasParent())
				rearWheelActor.remove();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (!visible) {
			return;
		}
		if (animator!=null) {
			// The offset turns with the actor, so the animation stays fixed to the rotated body.
			offset.set(offsetX + extraX, offsetY + extraY);
			offset.rotateDeg(getRotation());
			float rx = offset.x;
			float ry = offset.y;
			animator.setRotation(getRotation());
			animator.setPosition(getX() + rx, getY() + ry);
			animator.draw(batch, Gdx.graphics.getDeltaTime(), parentAlpha);
		}
	}
}
