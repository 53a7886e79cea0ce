package net.briletix.core;

/**
 * The root of the checked exceptions that the games, their arbiters and their parsers throw.
 */
public class AbstractGamesException extends Exception {
	private static final long serialVersionUID = 2748461937252316803L;

	public AbstractGamesException() {
		super();
	}
	public AbstractGamesException(String message, Throwable cause) {
		super(message, cause);
	}
	public AbstractGamesException(String message) {
		super(message);
	}
	public AbstractGamesException(Throwable cause) {
		super(cause);
	}
}
