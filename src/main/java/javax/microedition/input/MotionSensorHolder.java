package javax.microedition.input;

/**
 * The type of MotionSensor.instance; nothing reads or fills it.
 */
public final class MotionSensorHolder {
}
