package javax.microedition.c.a;

/**
 * VolumeControl (MMAPI): the level runs from 0 (silent) to 100 (full).
 */
public interface b_2 {
	int getLevel();

	void jT(int level);
}
