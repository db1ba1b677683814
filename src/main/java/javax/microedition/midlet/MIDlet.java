package javax.microedition.midlet;

/**
 * The MIDlet base under its J2ME name: the game's MIDlet (screen800x480.GloftSMIF) extends it,
 * and callers reach the host's statics through it.
 */
public abstract class MIDlet extends MidletActivity {
}
