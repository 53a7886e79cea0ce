/* Stand-in for the missing BDD modelling library: a propositional specification. */
package edu.wis.jtlv.env.spec;

import com.github.javabdd.BDD;

/**
 * A propositional specification: its text and its BDD.
 */
public class SpecBDD extends Spec {
	private String name;
	private BDD val;

	public SpecBDD(String name, BDD val) {
		this.name = name;
		this.val = val;
	}

	public BDD getVal() {
		return val;
	}

	public String toString() {
		return name;
	}
}
