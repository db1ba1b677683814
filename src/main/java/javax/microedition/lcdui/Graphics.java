package javax.microedition.lcdui;

/**
 * The graphics context (lcdui Graphics). The game hands it to GLLib, which draws through GLES10,
 * so it carries no state of its own.
 */
public class Graphics {
	public Graphics() {
	}
}
