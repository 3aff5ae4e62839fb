package app.actors;

import com.badlogic.gdx.physics.box2d.Body;

import com.badlogic.gdx.utils.Array;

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
	public Array<Body> bodies;
	/**
	 * The map id shared by a loop and its loop_switch, and the loop type: 1 makes the group the
	 * switch's first group, anything else its second.
	 */
	public int id;
	public int type;
}
