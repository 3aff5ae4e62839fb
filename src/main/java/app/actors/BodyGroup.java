package app.actors;

import com.badlogic.gdx.physics.box2d.Body;

import utils.ActorList;

/**
 * A group of bodies. Used as a way to deactivate or activate a set
 * of bodies together.
 */
public class BodyGroup {
	public int groupId;
	public int groupSize;
	/**
	 * GroupToggle iterates this list directly, so it must be set before toggling.
	 */
	public ActorList<Body> bodies;
}
