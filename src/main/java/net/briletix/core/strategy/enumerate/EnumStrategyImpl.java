/*
 * Keeps a strategy's states in creation order, each one's id being its index, and finds a state by
 * its assignment and rank through a map from assignment to the states sharing it. A game adds
 * initial states through getState and successors through addSuccessorState. The latter returns
 * null for a state that already exists, so a worklist builder pushes each state once. Markers are
 * gathered only when evalCodeMarkers runs.
 */
package net.briletix.core.strategy.enumerate;

import java.util.HashMap;
import java.util.Vector;

import net.briletix.core.AbstractRankInfo;
import net.briletix.core.AbstractStrategyType;
import net.briletix.core.parser.CodeMarker;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;
import com.github.javabdd.BDD;

/**
 * A strategy enumerated state by state: a state is its assignment together with its rank, so the
 * same assignment may appear once per rank.
 */
public class EnumStrategyImpl implements EnumStrategyI {
	/**
	 * Indexed by state id, since add gives each new state the current size as its id.
	 */
	private Vector<EnumStateI> states = new Vector<EnumStateI>();
	/** The states created for each assignment, whatever their ranks. */
	private HashMap<BDD, Vector<EnumStateI>> by_data = new HashMap<BDD, Vector<EnumStateI>>();
	/**
	 * Empty until evalCodeMarkers replaces it.
	 */
	private Vector<CodeMarker> markers = new Vector<CodeMarker>();
	private long start_time = System.currentTimeMillis();
	/**
	 * Moved to the time of each added state, so an empty strategy reports a construction time of
	 * 0.
	 */
	private long last_time = start_time;

	/** The strategy kind and the initial states are given by the game, which adds the states itself. */
	public static EnumStrategyI build_default_automata(AbstractStrategyType kind, BDD ini) {
		return new EnumStrategyImpl();
	}

	private EnumStateI find(BDD data, AbstractRankInfo rank) {
		// Looks up by the assignment's BDD equality and hash. Among the states sharing it, the
		// first whose rank isSameRank is returned.
		Vector<EnumStateI> same = by_data.get(data);
		if (same != null) {
			for (EnumStateI st : same) {
				if (st.get_rank_info().isSameRank(rank)) {
					return st;
				}
			}
		}
		return null;
	}

	private EnumStateI add(BDD data, AbstractRankInfo rank, boolean ini) {
		EnumStateI st = new SimpleTextStateDecorator(this, states.size(), ini, data, rank);
		states.add(st);
		if (!by_data.containsKey(data)) {
			by_data.put(data, new Vector<EnumStateI>());
		}
		by_data.get(data).add(st);
		last_time = System.currentTimeMillis();
		return st;
	}

	@Override
	public EnumStateI getState(BDD data, AbstractRankInfo rank) {
		EnumStateI st = find(data, rank);
		// A match is returned as it is, so a state first added as a successor does not become
		// initial here.
		return (st != null) ? st : add(data, rank, true);
	}

	@Override
	public EnumStateI addSuccessorState(EnumStateI from, BDD data, AbstractRankInfo rank) {
		EnumStateI st = find(data, rank);
		EnumStateI res = null;
		if (st == null) {
			st = res = add(data, rank, false);
		}
		// The edge is added whether or not the state is new; only a new state is returned.
		from.addSuccessor(st);
		return res;
	}

	@Override
	public Vector<EnumStateI> enumerateStates() {
		return states;
	}

	@Override
	public Vector<EnumStateI> getInitialStates() {
		Vector<EnumStateI> res = new Vector<EnumStateI>();
		// The initial states are kept in creation order. For example, initial states at ids 0 and
		// 1 and a successor at id 2 give [0, 1].
		for (EnumStateI st : states) {
			if (st.isInitial()) {
				res.add(st);
			}
		}
		return res;
	}

	@Override
	public int numOfStates() {
		return states.size();
	}

	@Override
	public long getConstructionTime() {
		return last_time - start_time;
	}

	@Override
	public void evalCodeMarkers() {
		// Replacing the vector rather than appending keeps repeated calls from duplicating
		// markers.
		markers = new Vector<CodeMarker>();
		for (EnumStateI st : states) {
			markers.addAll(st.getCodeMarkers());
		}
	}

	@Override
	public Vector<CodeMarker> getCodeMarkers() {
		return markers;
	}
}
