/* Stand-in for the missing BDD modelling library: the operators of specs. */
package edu.wis.jtlv.env.spec;

/**
 * The operators of specifications, known by their symbols.
 */
public enum Operator {
	NOT("!"), AND("&"), OR("|"), IMPLIES("->"), IFF("<->"), NEXT("X"), GLOBALLY("G"), FINALLY("F"), UNTIL("U");

	private String sym;

	private Operator(String sym) {
		this.sym = sym;
	}

	/** @return the operator whose symbol is sym, or null. */
	public static Operator operatorFromString(String sym) {
		for (Operator op : values())
			if (op.sym.equals(sym))
				return op;
		return null;
	}

	public String toString() {
		return sym;
	}
}
