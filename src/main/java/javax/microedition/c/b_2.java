package javax.microedition.c;

/**
 * Controllable (MMAPI): hands out a player's controls by name.
 */
public interface b_2 {
	Object hi(String name);
}
