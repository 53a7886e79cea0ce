package net.briletix.core.strategy;

import java.util.Vector;

/**
 * A state of a strategy: its data, its id and its successors.
 */
public interface StateI extends ExtendedToStringI {
	public Object getData();

	public int getStateId();

	public Vector<? extends StateI> getSuccessors();
}
