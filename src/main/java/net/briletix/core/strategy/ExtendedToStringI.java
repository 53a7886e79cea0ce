package net.briletix.core.strategy;

import java.io.PrintStream;

/**
 * Something that prints itself to a stream, so that decorators can add their own text around
 * the text of what they wrap.
 */
public interface ExtendedToStringI {
	public void midString(PrintStream out);
}
