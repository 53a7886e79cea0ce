/* Stand-in for the missing BDD modelling library: the receiver of parsing errors. */
package edu.wis.jtlv.env;

/**
 * Receives the errors that Env.doError reports.
 */
public interface ErrorListener {
	public void doError(Exception e, String msg);
}
