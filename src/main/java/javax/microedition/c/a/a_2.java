package javax.microedition.c.a;

/**
 * RateControl (MMAPI): the rate is in milli-percent, 100000 being normal speed. jU sets it and
 * returns the rate actually set.
 */
public interface a_2 {
	int jU(int rate);
}
