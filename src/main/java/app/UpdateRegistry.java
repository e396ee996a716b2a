package app;

import game.core.init.IStageUpdate;

/**
 * Implemented by the program's ApplicationListener: what is added gets the window size at once
 * and again on each resize.
 */
public interface UpdateRegistry {
	void add(IStageUpdate update);
}
