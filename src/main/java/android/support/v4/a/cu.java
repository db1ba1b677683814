package android.support.v4.a;

/**
 * A device resource that can be released, such as a sensor (javax.microedition.sensor.MotionSensor).
 */
public interface cu {

    void close();
}
