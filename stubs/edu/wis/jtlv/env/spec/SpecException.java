/* Stand-in for the missing BDD modelling library: a spec that cannot be built. */
package edu.wis.jtlv.env.spec;

/**
 * A specification that cannot be built.
 */
public class SpecException extends Exception {
	private static final long serialVersionUID = 1L;

	public SpecException(String msg) {
		super(msg);
	}
}
