/* Stand-in for the missing BDD modelling library: an operator applied to specs. */
package edu.wis.jtlv.env.spec;

/**
 * An operator applied to sub-specifications.
 */
public class SpecExp extends Spec {
	private Operator op;
	private Spec[] children;

	public SpecExp(Operator op, Spec[] children) throws SpecException {
		if (op == null)
			throw new SpecException("unknown operator");
		this.op = op;
		this.children = children;
	}

	public Operator getOperator() {
		return op;
	}

	public Spec[] getChildren() {
		return children;
	}

	public boolean isCTLSpec() {
		if (op == Operator.NEXT || op == Operator.GLOBALLY || op == Operator.FINALLY || op == Operator.UNTIL)
			return false;
		for (Spec c : children)
			if (!c.isCTLSpec())
				return false;
		return true;
	}

	public String toString() {
		if (children.length == 1)
			return op + " (" + children[0] + ")";
		return "(" + children[0] + ") " + op + " (" + children[1] + ")";
	}
}
