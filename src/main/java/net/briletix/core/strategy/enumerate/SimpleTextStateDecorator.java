/*
 * Builds a chain of states. Each instance holds inst, the next link, and hands every query to it.
 * The chain ends at a PlainState, which stores the id, the initial mark, the assignment, the rank
 * and the successors. Subclasses override midString and call inst.midString first, so the lines
 * come out in the order the wrappers were added. inst must be set, by a constructor or by
 * decorationInstance, before any other call.
 */
package net.briletix.core.strategy.enumerate;

import java.io.PrintStream;
import java.util.Vector;

import net.briletix.core.AbstractRankInfo;
import net.briletix.core.parser.CodeMarker;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.strategy.StateI;
import tmp.StateDecoratedI;
import com.github.javabdd.BDD;

/**
 * A state decorator that adds nothing: every call goes to the wrapped state, and a plain state
 * prints nothing. Decorators extend it and print their text after the wrapped state's.
 */
public class SimpleTextStateDecorator implements EnumStateI, StateDecoratedI {
	/**
	 * The next link of the chain. It stays null under the no-argument constructor until
	 * decorationInstance runs, so any call before then throws NullPointerException.
	 */
	protected EnumStateI inst;

	/** A plain state of holder. */
	public SimpleTextStateDecorator(EnumStrategyI holder, int id, boolean ini, BDD state, AbstractRankInfo rank) {
		this.inst = new PlainState(id, ini, state, rank);
	}

	public SimpleTextStateDecorator(EnumStateI to_wrap) {
		this.inst = to_wrap;
	}

	/** The state is given later through decorationInstance. */
	public SimpleTextStateDecorator() {
	}

	@Override
	public void decorationInstance(StateI state) {
		// Throws ClassCastException when state is not an EnumStateI.
		this.inst = (EnumStateI) state;
	}

	@Override
	public BDD getData() {
		return inst.getData();
	}

	@Override
	public int getStateId() {
		return inst.getStateId();
	}

	@Override
	public Vector<EnumStateI> getSuccessors() {
		return inst.getSuccessors();
	}

	@Override
	public AbstractRankInfo get_rank_info() {
		return inst.get_rank_info();
	}

	@Override
	public boolean isInitial() {
		return inst.isInitial();
	}

	@Override
	public boolean addSuccessor(EnumStateI to) {
		return inst.addSuccessor(to);
	}

	@Override
	public Vector<CodeMarker> getCodeMarkers() {
		return inst.getCodeMarkers();
	}

	@Override
	public void midString(PrintStream out) {
		inst.midString(out);
	}

	/** @return the states' ids separated by commas, such as "3, 7" */
	static String idList(Vector<EnumStateI> sts) {
		// An empty vector gives "". For ids 3 then 7, the first pass adds "3" with no separator
		// and the second adds ", 7".
		String res = "";
		for (EnumStateI st : sts) {
			res += (res.isEmpty() ? "" : ", ") + st.getStateId();
		}
		return res;
	}

	private static class PlainState implements EnumStateI {
		private int id;
		private boolean ini;
		private BDD data;
		private AbstractRankInfo rank;
		/**
		 * Keeps the insertion order, so successors print in the order they were added.
		 */
		private Vector<EnumStateI> succs = new Vector<EnumStateI>();

		PlainState(int id, boolean ini, BDD data, AbstractRankInfo rank) {
			this.id = id;
			this.ini = ini;
			this.data = data;
			this.rank = rank;
		}

		public BDD getData() {
			return data;
		}

		public int getStateId() {
			return id;
		}

		public Vector<EnumStateI> getSuccessors() {
			return succs;
		}

		public AbstractRankInfo get_rank_info() {
			return rank;
		}

		public boolean isInitial() {
			return ini;
		}

		public boolean addSuccessor(EnumStateI to) {
			// contains uses equals, so the same state added twice returns false and stays listed
			// once. Otherwise Vector.add returns true.
			return !succs.contains(to) && succs.add(to);
		}

		public Vector<CodeMarker> getCodeMarkers() {
			// A new vector on each call, so a decorator may add markers to the result without
			// touching the state's own list.
			return new Vector<CodeMarker>();
		}

		public void midString(PrintStream out) {
		}
	}
}
