package net.briletix.core.parser;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.spec.Operator;
import edu.wis.jtlv.env.spec.Spec;
import edu.wis.jtlv.env.spec.SpecBDD;
import edu.wis.jtlv.env.spec.SpecExp;

import java.util.Vector;

import com.github.javabdd.BDD;

/**
 * Splits specifications into conjuncts and classifies each as an initial condition
 * (propositional), a safety (G p, with next or X in p) or a justice (G F p).
 */
public class SpecificationParser {

	/**
	 * @param spec a specification.
	 * @return the spec's own sub-spec objects joined by its top-level conjunctions (the spec
	 * itself when it is not a conjunction).
	 */
	public static Spec[] parseConjuncts(Spec spec) {
		Vector<Spec> res = new Vector<Spec>();
		addConjuncts(spec, res);
		return res.toArray(new Spec[res.size()]);
	}

	private static void addConjuncts(Spec spec, Vector<Spec> res) {
		if (spec instanceof SpecExp && ((SpecExp) spec).getOperator() == Operator.AND) {
			for (Spec c : ((SpecExp) spec).getChildren())
				addConjuncts(c, res);
		} else {
			res.add(spec);
		}
	}

	/**
	 * @param spec a conjunct.
	 * @return its initial condition, safety (a transition BDD) or justice.
	 * @throws GamesParsingException for any other form.
	 */
	public static BehaviorInfo evaluate(Spec spec) throws GamesParsingException {
		Spec in = child(spec, Operator.GLOBALLY);
		if (in == null)
			return new BehaviorInfo(toBDD(spec, false), null, null);
		Spec live = child(in, Operator.FINALLY);
		if (live != null)
			return new BehaviorInfo(null, null, toBDD(live, false));
		return new BehaviorInfo(null, toBDD(in, true), null);
	}

	// the only child of spec when spec applies op, else null
	private static Spec child(Spec spec, Operator op) {
		if (spec instanceof SpecExp && ((SpecExp) spec).getOperator() == op)
			return ((SpecExp) spec).getChildren()[0];
		return null;
	}

	// the BDD of a propositional spec; with next, next(..) and X (not nested) give primed variables
	private static BDD toBDD(Spec spec, boolean next) throws GamesParsingException {
		if (spec instanceof SpecBDD) {
			BDD val = ((SpecBDD) spec).getVal();
			if (!next && !val.exist(Env.globalPrimeVars()).equals(val))
				throw new GamesParsingException("next is allowed only in a safety (G ...): " + spec);
			return val.id();
		}
		if (spec instanceof SpecExp) {
			Spec[] c = ((SpecExp) spec).getChildren();
			switch (((SpecExp) spec).getOperator()) {
			case NOT: return toBDD(c[0], next).not();
			case AND: return toBDD(c[0], next).and(toBDD(c[1], next));
			case OR: return toBDD(c[0], next).or(toBDD(c[1], next));
			case IMPLIES: return toBDD(c[0], next).imp(toBDD(c[1], next));
			case IFF: return toBDD(c[0], next).biimp(toBDD(c[1], next));
			case NEXT:
				if (next)
					return Env.prime(toBDD(c[0], false));
				// X outside a safety is not supported: fall through
			default:
			}
		}
		throw new GamesParsingException("unsupported specification (only p, G p and G F p, p propositional): " + spec);
	}

	/**
	 * What one conjunct means: exactly one of initial, safety and justice is non-null.
	 */
	public static class BehaviorInfo {
		private BDD initial, safety, justice;

		private BehaviorInfo(BDD initial, BDD safety, BDD justice) {
			this.initial = initial;
			this.safety = safety;
			this.justice = justice;
		}

		public boolean isLive() {
			return justice != null;
		}

		public boolean isSafety() {
			return safety != null;
		}

		public BDD getInitial() {
			return initial;
		}

		public BDD getSafety() {
			return safety;
		}

		public BDD getJustice() {
			return justice;
		}
	}
}
