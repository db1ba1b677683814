package android.support.v4.a;

/**
 * Something that can be closed (MotionSensor).
 */
public interface cu {
	void close();
}
