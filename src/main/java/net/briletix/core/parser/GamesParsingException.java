/*
 * Parsing-specific subtype of AbstractGamesException that adds no state; each of its four
 * constructors forwards its message and cause arguments unchanged to the matching superclass
 * constructor.
 */
package net.briletix.core.parser;

import net.briletix.core.AbstractGamesException;

/**
 * @See AbstractGamesException
 */
public class GamesParsingException extends AbstractGamesException {
	private static final long serialVersionUID = 4130437274016889590L;
	
	public GamesParsingException() {
		super();
	}
	public GamesParsingException(String message, Throwable cause) {
		super(message, cause);
	}
	public GamesParsingException(String message) {
		super(message);
	}
	public GamesParsingException(Throwable cause) {
		super(cause);
	}
}
