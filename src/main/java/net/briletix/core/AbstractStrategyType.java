package net.briletix.core;

/**
 * The kind of strategy a game builds; each game has its own enumeration of kinds.
 */
public interface AbstractStrategyType {
	public int hashValue();
}
