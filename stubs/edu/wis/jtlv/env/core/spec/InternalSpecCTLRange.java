/* Stand-in for the missing BDD modelling library: a CTL range of a parsed spec. */
package edu.wis.jtlv.env.core.spec;

/**
 * A bound range [from..to] of a CTL operator.
 */
public class InternalSpecCTLRange extends InternalSpec {
	private int from, to;

	public InternalSpecCTLRange(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public int getFrom() {
		return from;
	}

	public int getTo() {
		return to;
	}
}
