/* Stand-in for the missing BDD modelling library: an error in a spec file. */
package edu.wis.jtlv.env.core.spec;

import org.antlr.runtime.RecognitionException;

/**
 * An error in a spec file (bad syntax or an unknown name) at a line and column of the file.
 */
public class SpecParseException extends RecognitionException {
	private static final long serialVersionUID = 1L;
	private String msg;

	public SpecParseException(String msg, int line, int char_pos) {
		this.msg = msg;
		this.line = line;
		this.charPositionInLine = char_pos;
	}

	public int getErrorStartLine() {
		return line;
	}

	/** @return the 0-based column. */
	public int getErrorStartCharPos() {
		return charPositionInLine;
	}

	public String getMessage() {
		return msg;
	}

	public String toString() {
		return msg;
	}
}
