package app.actors;

import com.badlogic.gdx.physics.box2d.Body;

/**
 * Handles connection between two body groups. Each group must be a set of bodies that
 * together are to be active or to be deactivated. While both groups are set, the second
 * group is disabled until the groups are switched.
 */
public class GroupToggle extends PhysicsActor {
	public int id;
	public boolean active = false;
	// These must be 2 groups
	private BodyGroup first;
	private BodyGroup second;

	public GroupToggle(int id) {
		this.id = id;
	}

	/**
	 * Whichever setter runs last disables the second group, so the two setters can be called in
	 * either order.
	 */
	public void setFirstGroup(BodyGroup g1) {
		this.first = g1;
		if (second!=null)
			// Get the second group ready
			disableSecond();
	}

	public void disableSecond() {
		// Deactivate the second group
		for (Body b: second.bodies)
			b.setActive(false);
	}

	public void setSecondGroup(BodyGroup g2) {
		this.second = g2;
		if (first!=null)
			// Get the second group ready
			disableSecond();
	}

	/**
	 * Both groups must be set first. The switch goes one way only: calling it again leaves the
	 * second group enabled and the first disabled.
	 */
	public void switchGroups() {
		// Enable second
		for (Body b: second.bodies)
			b.setActive(true);
		// Disable first
		for (Body b: first.bodies)
			b.setActive(false);
	}
}
