package net.briletix.core.strategy;

import java.util.Vector;

import net.briletix.core.AbstractRankInfo;
import net.briletix.core.parser.CodeMarkerProviderI;
import com.github.javabdd.BDD;

/**
 * A strategy whose states are enumerated one by one.
 */
public interface EnumStrategyI extends StrategyI, CodeMarkerProviderI {
	/** @return the initial state with this data and rank, added if there is none. */
	public EnumStateI getState(BDD data, AbstractRankInfo rank);

	/**
	 * Adds the state with this data and rank as a successor of from.
	 * @return the state, or null when it already existed
	 */
	public EnumStateI addSuccessorState(EnumStateI from, BDD data, AbstractRankInfo rank);

	/** @return the states in order of creation; decorators replace entries in place. */
	public Vector<EnumStateI> enumerateStates();

	@Override
	public Vector<EnumStateI> getInitialStates();

	public long getConstructionTime();
}
