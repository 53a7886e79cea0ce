/* Stand-in for the missing BDD modelling library: a propositional part of a parsed spec. */
package edu.wis.jtlv.env.core.spec;

import com.github.javabdd.BDD;

/**
 * A propositional part of a specification: its source text and its BDD.
 */
public class InternalSpecBDD extends InternalSpec {
	private String expr;
	private BDD val;

	public InternalSpecBDD(String expr, BDD val) {
		this.expr = expr;
		this.val = val;
	}

	public String getExprStr() {
		return expr;
	}

	public BDD getVal() {
		return val;
	}
}
