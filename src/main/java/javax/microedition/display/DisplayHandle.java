package javax.microedition.display;

/**
 * The type of a field IapManager keeps; nothing is asked of it.
 */
public class DisplayHandle {
}
