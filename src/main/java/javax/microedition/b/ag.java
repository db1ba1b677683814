package javax.microedition.b;

/**
 * The graphics context (lcdui Graphics). The game hands it to GLLib, which draws through GLES10,
 * so it carries no state of its own.
 */
public class ag {
	public ag() {
	}
}
