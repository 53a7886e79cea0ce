/* Stand-in for the missing BDD modelling library: a fixpoint iteration guard. */
package edu.wis.jtlv.lib;

/**
 * Tells a loop whether its value still changes.
 */
public class FixPoint<T> {
	private T last = null;
	private boolean started = false;

	/**
	 * @return true on the first call, and afterwards while the value differs from the one given
	 *         at the last call
	 */
	public boolean advance(T curr) {
		if (started && curr.equals(last)) {
			return false;
		}
		started = true;
		last = curr;
		return true;
	}
}
