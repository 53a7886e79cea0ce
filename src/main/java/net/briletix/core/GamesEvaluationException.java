package net.briletix.core;

/**
 * Thrown when a game cannot be solved or its strategy cannot be built.
 */
public class GamesEvaluationException extends AbstractGamesException {
	private static final long serialVersionUID = -3318457623046427531L;

	public GamesEvaluationException(String message) {
		super(message);
	}
}
