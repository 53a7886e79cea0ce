/* Stand-in for the missing BDD modelling library: a parsed spec. */
package edu.wis.jtlv.env.core.spec;

import org.antlr.runtime.Token;

/**
 * A parsed specification or sub-specification, with its first and last token in the spec file.
 */
public abstract class InternalSpec {
	public Token tstart, tend;
}
