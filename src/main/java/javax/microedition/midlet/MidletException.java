/*
 * A checked exception with no members beyond those Exception provides.
 */
package javax.microedition.midlet;

public final class MidletException extends Exception {
}
