package net.briletix.core;

import java.util.Vector;

import net.briletix.core.parser.ParsingCodeLocator;

/**
 * The rank a strategy state carries; two states with the same data are the same state only when
 * their ranks are the same.
 */
public abstract class AbstractRankInfo {
	/** The game whose strategy holds this rank, set by the arbiter before printing. */
	protected AbstractTwoPlayersGame ag = null;
	/** The system's liveness locators, set by the arbiter before printing. */
	protected Vector<ParsingCodeLocator> liveness = null;

	public abstract String rankInfoString();

	public abstract boolean isSameRank(AbstractRankInfo other);
}
