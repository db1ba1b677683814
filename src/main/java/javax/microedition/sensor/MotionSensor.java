/*
 * The constructor needs ActivityWrapper's context, throwing RuntimeException when it is null, and
 * fetches the sensor service without keeping it; close does nothing.
 */
package javax.microedition.sensor;

import android.support.v4.a.cu;

import com.solsatra.android.wrapper.ActivityWrapper;

import javax.microedition.input.MotionSensorHolder;

public final class MotionSensor implements cu {
	public static MotionSensorHolder instance;

	public MotionSensor() {
		if (ActivityWrapper.getContext() == null) {
			throw new RuntimeException("Utils.context is null, can't init motion sensor");
		}
		ActivityWrapper.getContext().getSystemService(android.content.Context.SENSOR_SERVICE);
	}

	@Override
	public final void close() {

	}
}
