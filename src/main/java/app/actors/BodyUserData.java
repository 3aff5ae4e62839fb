package app.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Links a physics body to application data (usually an actor).
 */
public class BodyUserData {

	public Actor actor;
	public String label;
	public boolean triggered = false;

	/**
	 * The actor stays null here; only the label identifies the body.
	 */
	public BodyUserData(String label) {
		this.label = label;
	}

	public BodyUserData(Actor actor, String label) {
		this.actor = actor;
		this.label = label;
	}
}
