/* Stand-in for the missing BDD modelling library: a CTL range. */
package edu.wis.jtlv.env.spec;

/**
 * A bound range [from..to] of a CTL operator.
 */
public class SpecCTLRange extends Spec {
	private int from, to;

	public SpecCTLRange(int from, int to) {
		this.from = from;
		this.to = to;
	}
}
