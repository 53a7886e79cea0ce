package net.briletix.core.strategy;

import java.util.Vector;

/**
 * A strategy to play: its initial states, from which the successors lead on.
 */
public interface StrategyI {
	public Vector<? extends StateI> getInitialStates();

	public int numOfStates();
}
