/* Stand-in for the missing BDD modelling library: an operator node of a parsed spec. */
package edu.wis.jtlv.env.core.spec;

/**
 * An operator applied to sub-specifications.
 */
public class InternalSpecExp extends InternalSpec {
	private InternalOp op;
	private InternalSpec[] children;

	public InternalSpecExp(InternalOp op, InternalSpec... children) {
		this.op = op;
		this.children = children;
	}

	public InternalOp getOperator() {
		return op;
	}

	public InternalSpec[] getChildren() {
		return children;
	}
}
