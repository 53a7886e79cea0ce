package net.briletix.core.strategy.enumerate;

import edu.wis.jtlv.env.Env;

import java.io.PrintStream;
import java.util.Vector;

import net.briletix.core.parser.CodeMarker;
import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.strategy.ExtendedToStringI;
import com.github.javabdd.BDD;

/**
 * Prints a strategy as text, one state after the other. Each add...Decorator call wraps every
 * state of the strategy in place, so a state prints the lines of its decorators in the order
 * they were added.
 */
public class SimpleTextAutomataDecorator implements ExtendedToStringI {
	private EnumStrategyI aut;

	public SimpleTextAutomataDecorator(EnumStrategyI aut) {
		this.aut = aut;
	}

	/** A line per state with its id, its initial mark and its rank's text. */
	public void addTextStateTitleDecorator() {
		aut.enumerateStates().replaceAll(st -> new SimpleTextStateDecorator(st) {
			@Override
			public void midString(PrintStream out) {
				inst.midString(out);
				out.println("State " + getStateId() + (isInitial() ? " (initial)" : "") + ": "
						+ get_rank_info().rankInfoString());
			}
		});
	}

	/** The state's assignment. */
	public void addTextStateBDDTermDecorator() {
		aut.enumerateStates().replaceAll(st -> new SimpleTextStateDecorator(st) {
			@Override
			public void midString(PrintStream out) {
				inst.midString(out);
				out.println("\t" + Env.toNiceSignleLineString(getData()));
			}
		});
	}

	/** The successors that the transition of desc enables. */
	public void addTextStateTransDecorator(ParsingCodeLocator desc, boolean show_description) {
		aut.enumerateStates().replaceAll(
				st -> new TextStateTransDecorator(st, desc, show_description));
	}

	/** The ids of the state's successors. */
	public void addTextStateSuccDecorator() {
		aut.enumerateStates().replaceAll(st -> new SimpleTextStateDecorator(st) {
			@Override
			public void midString(PrintStream out) {
				inst.midString(out);
				out.println("\tsuccessors: " + idList(getSuccessors()));
			}
		});
	}

	/**
	 * The next states, within monitoring_expr, that safe forbids from the state; safe.get_BDD()
	 * holds the transitions it forbids.
	 */
	public void addTextStateSafetyDecorator(ParsingCodeLocator safe, BDD monitoring_expr,
			boolean show_description) {
		aut.enumerateStates().replaceAll(
				st -> new SafetyDecorator(st, safe, monitoring_expr, show_description));
	}

	@Override
	public void midString(PrintStream out) {
		for (EnumStateI st : aut.enumerateStates()) {
			st.midString(out);
		}
	}

	private static class SafetyDecorator extends SimpleTextStateDecorator {
		private ParsingCodeLocator safe;
		private BDD monitoring_expr;
		private boolean show_description;

		SafetyDecorator(EnumStateI to_wrap, ParsingCodeLocator safe, BDD monitoring_expr,
				boolean show_description) {
			super(to_wrap);
			this.safe = safe;
			this.monitoring_expr = monitoring_expr;
			this.show_description = show_description;
		}

		/** @return the forbidden next states, unprimed */
		private BDD forbidden() {
			BDD next = getData().and(safe.get_BDD()).and(Env.prime(monitoring_expr));
			return Env.unprime(next.exist(Env.globalUnprimeVars()));
		}

		@Override
		public void midString(PrintStream out) {
			inst.midString(out);
			BDD forb = forbidden();
			if (forb.isZero())
				return;
			out.println("\t" + safe.getSrcFile() + " forbidden successors: "
					+ Env.toNiceSignleLineString(forb));
			if (show_description && safe.hasDescription())
				out.println("\t- by the safety: " + safe.get_description());
		}

		@Override
		public Vector<CodeMarker> getCodeMarkers() {
			Vector<CodeMarker> res = inst.getCodeMarkers();
			BDD forb = forbidden();
			if (safe.hasDescription() && !forb.isZero())
				res.add(new CodeMarker("from state " + getStateId() + " forbidden: "
						+ Env.toNiceSignleLineString(forb), false, safe));
			return res;
		}
	}
}
