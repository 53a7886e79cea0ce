/* Stand-in for the missing BDD modelling library: the operators of parsed specs. */
package edu.wis.jtlv.env.core.spec;

/**
 * The operators of parsed specifications; toString() is the operator's symbol.
 */
public enum InternalOp {
	NOT("!"), AND("&"), OR("|"), IMPLIES("->"), IFF("<->"), NEXT("X"), GLOBALLY("G"), FINALLY("F"), UNTIL("U");

	private String sym;

	private InternalOp(String sym) {
		this.sym = sym;
	}

	/** @return the operator whose symbol is sym, or null. */
	public static InternalOp of(String sym) {
		for (InternalOp op : values())
			if (op.sym.equals(sym))
				return op;
		return null;
	}

	public String toString() {
		return sym;
	}
}
