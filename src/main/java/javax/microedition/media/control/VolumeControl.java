package javax.microedition.media.control;

/**
 * VolumeControl (MMAPI): the level runs from 0 (silent) to 100 (full).
 */
public interface VolumeControl {
	int getLevel();

	void setLevel(int level);
}
