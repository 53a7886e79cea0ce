/* Stand-in for the missing BDD modelling library: a specification. */
package edu.wis.jtlv.env.spec;

/**
 * A specification as the API hands it out.
 */
public abstract class Spec {
	/** @return true unless the spec holds an LTL operator. */
	public boolean isCTLSpec() {
		return true;
	}
}
