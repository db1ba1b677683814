package javax.microedition.input;

/**
 * The type of MotionSensor.instance; nothing is asked of it.
 */
public class MotionSensorHolder {
}
