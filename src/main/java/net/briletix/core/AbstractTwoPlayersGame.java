package net.briletix.core;

import edu.wis.jtlv.env.module.SMVModule;

import java.util.Vector;

import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.strategy.enumerate.SimpleTextAutomataDecorator;
import com.github.javabdd.BDD;

/**
 * A game between an environment module and a system module, solved once on construction.
 */
public abstract class AbstractTwoPlayersGame {
	protected SMVModule env;
	protected SMVModule sys;
	protected AbstractStrategyType kind;
	/** The system's winning states, as initializeGame returned them. */
	protected BDD player2_winning;

	/** Print the successors per transition locator instead of all of them at once. */
	protected boolean print_transitions_code = false;
	/** Print the source description of the locators. */
	protected boolean show_description = false;
	/** Print the moves that each safety forbids. */
	protected boolean print_safeties = false;

	public AbstractTwoPlayersGame(SMVModule env, SMVModule sys, AbstractStrategyType kind)
			throws AbstractGamesException {
		this.env = env;
		this.sys = sys;
		this.kind = kind;
		this.player2_winning = initializeGame();
	}

	public SMVModule getSysPlayer() {
		return sys;
	}

	public SMVModule getEnvPlayer() {
		return env;
	}

	/**
	 * Solves the game.
	 * @return the system's winning states
	 */
	public abstract BDD initializeGame();

	protected abstract EnumStrategyI calculateNewStrategy(AbstractStrategyType kind, BDD ini,
			BDD restricting_expr) throws AbstractGamesException;

	public abstract void textualDecoration(SimpleTextAutomataDecorator aut, BDD ini,
			BDD monitoring_expr, Vector<ParsingCodeLocator> additives,
			Vector<ParsingCodeLocator> safeties);

	/** @return a new state decorator, not yet holding a state, that prints a state as Java. */
	protected abstract EnumStateI javaDecorator();
}
