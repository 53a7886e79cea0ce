/* Stand-in for the missing BDD modelling library: an error in SMV text. */
package edu.wis.jtlv.env.core.smv;

import edu.wis.jtlv.env.core.smv.schema.SMVParsingInfo;

/**
 * An SMV syntax error or unknown name; its text starts with the position's text.
 */
public class SMVParseException extends Exception {
	private static final long serialVersionUID = -1580238624395734419L;
	private SMVParsingInfo info;

	public SMVParseException(String msg, SMVParsingInfo info) {
		super(msg);
		this.info = info;
	}

	public boolean hasParseInfo() {
		return info != null;
	}

	public SMVParsingInfo getParseInfo() {
		return info;
	}

	@Override
	public String toString() {
		return (hasParseInfo() ? info.toString() : "") + getMessage();
	}
}
