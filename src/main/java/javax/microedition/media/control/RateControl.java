package javax.microedition.media.control;

/**
 * RateControl (MMAPI): the rate is in milli-percent, 100000 being normal speed. setRate sets it and
 * returns the rate actually set.
 */
public interface RateControl {
	int setRate(int rate);
}
