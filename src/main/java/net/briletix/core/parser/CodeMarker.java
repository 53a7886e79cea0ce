package net.briletix.core.parser;

/**
 * This class represents a group of information about a piece of code that we want to mark. 
 */
public class CodeMarker {
	
	/** A meaningful short name of what we want to highlight in the code. */
	private String msg;
	/** True for a positive code marker (e.g., markers of the initial condition) and negative when we want to mark weakness (e.g., markers of liveness properties that cannot be satisfied). */
	private boolean is_possitive;
	/** Location info on the piece of code that is marked. */
	private ParsingCodeLocator loc;
	
	/**
	 * @param msg - A meaningful short name of what we want to highlight in the code. 
	 * @param is_possitive - True for a positive code marker (e.g., markers of the initial condition) and negative when we want to mark weakness (e.g., markers of liveness properties that cannot be satisfied). 
	 * @param loc - Location info on the piece of code that is marked.
	 */
	public CodeMarker(String msg, boolean is_possitive, ParsingCodeLocator loc) {
		// loc is stored as given, and every getSrc* call below reads through it, so a marker built
		// with a null loc throws NullPointerException on those calls.
		this.msg = msg;
		this.is_possitive = is_possitive;
		this.loc = loc;
	}
	
	
	/**
	 * @return A meaningful short name of what we want to highlight in the code.
	 */
	public String getMsg() {
		return this.msg;
	}
	/** 
	 * @return True for a positive code marker (e.g., markers of the initial condition) and negative when we want to mark weakness (e.g., markers of liveness properties that cannot be satisfied)
	 */
	public boolean isPossitive() {
		return is_possitive;
	}
	/**
	 * @return The source file in which the marked code piece appears.
	 */
	public String getSrcFile() {
		// This can be null or empty if the locator found no parsing marker for the span.
		return this.loc.getSrcFile();
	}
	/**
	 * @return The start line of the marked code piece, or -1 if it cannot be found.
	 */
	public int getSrcStartLine() {
		// -1 when the locator has no spec. Otherwise it is the line read from the marker, which is
		// -1 itself when that marker is absent.
		return this.loc.getSrcStartLine();
	}
	/**
	 * @return The start character of the marked code piece, or -1 if it cannot be found.
	 */
	public int getSrcStartChar() {
		return this.loc.getSrcStartChar();
	}
	/**
	 * @return The end line of the marked code piece, or -1 if it cannot be found.
	 */
	public int getSrcEndLine() {
		return this.loc.getSrcEndLine();
	}
	/**
	 * @return The end character of the marked code piece, or -1 if it cannot be found.
	 */
	public int getSrcEndChar() {
		return this.loc.getSrcEndChar();
	}
	
	
}
