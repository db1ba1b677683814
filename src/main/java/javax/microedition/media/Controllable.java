package javax.microedition.media;

/**
 * Controllable (MMAPI): hands out a player's controls by name.
 */
public interface Controllable {
	Object getControl(String name);
}
