package net.briletix.core;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.ModuleVar;
import edu.wis.jtlv.env.module.SMVModule;
import edu.wis.jtlv.env.spec.Spec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import net.briletix.core.parser.GamesParsingException;
import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.parser.ParsingErrorInfo;
import net.briletix.core.parser.ParsingErrorListener;
import net.briletix.core.parser.SpecificationParser;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.strategy.enumerate.SimpleTextAutomataDecorator;
import tmp.StateDecoratedI;
import com.github.javabdd.BDD;

/**
 * Holds the environment and system modules with their behaviours, evaluates the behaviours into
 * the modules, plays the GR(1) game (realizability) and the Rabin game (unrealizability) on them,
 * and prints or writes the strategies.
 * <p>
 * In a pure game there is no distinction between the environment's and the system's initial
 * conditions: the initial states are env.initial AND sys.initial, and all of them must be winning.
 * The reactive game is won when every such state is winning for the system, the Rabin game when
 * some such state is losing for it. In a game that is not pure the environment picks its initial
 * values first and the system answers: the reactive game is won when every environment initial
 * choice has a system initial choice among the system's winning states, the Rabin game when some
 * environment initial choice leaves the system only losing initial choices.
 */
public class AbstractGameArbiter {
	protected SMVModule env;
	protected SMVModule sys;
	protected Vector<Spec> envSpec = new Vector<Spec>();
	protected Vector<Spec> sysSpec = new Vector<Spec>();

	private ParsingErrorListener listener;
	private boolean pureGame;
	private ReactiveGame reactive = null;
	private RabinGame rabin = null;
	/** The strategies last built for each game, dropped when the game is played again. */
	private EnumStrategyI playout = null;
	private EnumStrategyI debug = null;

	/**
	 * @param env the environment module
	 * @param sys the system module
	 * @param out the stream that parsing errors are printed to
	 * @param pureGame whether the game is pure (see the class comment)
	 */
	public AbstractGameArbiter(SMVModule env, SMVModule sys, OutputStream out, boolean pureGame) {
		this(out, pureGame);
		this.env = env;
		this.sys = sys;
	}

	/** The modules are set by the subclass. */
	public AbstractGameArbiter(OutputStream out, boolean pureGame) {
		this.pureGame = pureGame;
		this.listener = new ParsingErrorListener(out);
		Env.setErrorListener(listener);
	}

	/** Names the file that the next parsing errors come from. */
	public void setListenerTemporarySource(File src) {
		try {
			listener.setTemporarySource(src);
		} catch (FileNotFoundException e) {
			// a missing file is reported by whoever reads it.
		}
	}

	public boolean foundParsingError() {
		return listener.foundParsingError();
	}

	public Vector<ParsingErrorInfo> getAllErrorInfos() {
		return listener.getAllErrorInfos();
	}

	public void addEnvironmentBehavior(Spec spc) {
		envSpec.add(spc);
	}

	public void addSystemBehavior(Spec spc) {
		sysSpec.add(spc);
	}

	public SpecificationParser.BehaviorInfo[] evaluateEnvironmentBehavior() {
		return evaluate(env, envSpec);
	}

	public SpecificationParser.BehaviorInfo[] evaluateSystemBehavior() {
		return evaluate(sys, sysSpec);
	}

	/** @return the system behaviours' infos, after the environment's were evaluated */
	public SpecificationParser.BehaviorInfo[] evaluateBehaviors() throws AbstractGamesException {
		evaluateEnvironmentBehavior();
		return evaluateSystemBehavior();
	}

	/**
	 * Conjuncts each spec into m as an initial condition, a safety or a justice; a spec that does
	 * not evaluate is reported and gets a null entry. A module left without a justice gets TRUE,
	 * the technical liveness that the games' ranks count on.
	 */
	private static SpecificationParser.BehaviorInfo[] evaluate(SMVModule m, Vector<Spec> specs) {
		SpecificationParser.BehaviorInfo[] res = new SpecificationParser.BehaviorInfo[specs.size()];
		for (int i = 0; i < res.length; i++) {
			try {
				res[i] = SpecificationParser.evaluate(specs.get(i));
			} catch (GamesParsingException e) {
				Env.doError(e, e.toString());
				continue;
			}
			if (res[i].isLive()) {
				m.addJustice(res[i].getJustice());
			} else if (res[i].isSafety()) {
				m.conjunctTrans(res[i].getSafety());
			} else {
				m.conjunctInitial(res[i].getInitial());
			}
		}
		if (m.justiceNum() == 0) {
			m.addJustice(Env.TRUE());
		}
		return res;
	}

	/** @return whether the system wins from the initial states (see the class comment) */
	public boolean playReactiveGame() throws AbstractGamesException {
		reactive = new ReactiveGame(env, sys);
		playout = null;
		BDD w = reactive.player2_winning;
		if (pureGame) {
			return env.initial().and(sys.initial()).imp(w).isOne();
		}
		BDD answer = sys.initial().and(w).exist(sys.moduleUnprimeVars());
		return env.initial().imp(answer).forAll(env.moduleUnprimeVars()).isOne();
	}

	/** @return whether the environment wins from the initial states (see the class comment) */
	public boolean playRabinGame() throws AbstractGamesException {
		rabin = new RabinGame(env, sys);
		debug = null;
		return !rabinIni().isZero();
	}

	/**
	 * The initial states losing for the system if pure; else the environment's initial choices
	 * whose every system answer loses.
	 */
	private BDD rabinIni() {
		BDD lose = rabin.player2_winning.not();
		if (pureGame) {
			lose = lose.and(sys.initial());
		} else {
			lose = sys.initial().imp(lose).forAll(sys.moduleUnprimeVars());
		}
		return env.initial().and(lose);
	}

	/** @return the number of BDD variables of the environment's and system's states */
	public int getStateSpace() {
		return env.moduleUnprimeVars().union(sys.moduleUnprimeVars()).size();
	}

	public EnumStrategyI printoutReactGame(PrintStream out) throws AbstractGamesException {
		return printoutReactGame(out, null, null, null);
	}

	public EnumStrategyI printoutReactGame(PrintStream out, Vector<ParsingCodeLocator> additives,
			Vector<ParsingCodeLocator> safeties, Vector<ParsingCodeLocator> liveness)
			throws AbstractGamesException {
		playout = buildReact(liveness);
		printout(reactive, reactIni(), playout, out, additives, safeties);
		return playout;
	}

	public EnumStrategyI printoutRabinGame(PrintStream out) throws AbstractGamesException {
		return printoutRabinGame(out, null, null, null);
	}

	public EnumStrategyI printoutRabinGame(PrintStream out, Vector<ParsingCodeLocator> additives,
			Vector<ParsingCodeLocator> safeties, Vector<ParsingCodeLocator> liveness)
			throws AbstractGamesException {
		debug = buildRabin(liveness);
		printout(rabin, rabinIni().and(sys.initial()), debug, out, additives, safeties);
		return debug;
	}

	public EnumStrategyI writeReactGameCode(File out) throws IOException, AbstractGamesException {
		playout = buildReact(null);
		writeCode(reactive, playout, out);
		return playout;
	}

	public EnumStrategyI writeRabinGameCode(File out) throws IOException, AbstractGamesException {
		debug = buildRabin(null);
		writeCode(rabin, debug, out);
		return debug;
	}

	public EnumStrategyI getEnumeratePlayoutStrategy() throws AbstractGamesException {
		if (playout == null) {
			playout = buildReact(null);
		}
		return playout;
	}

	public EnumStrategyI getEnumerateDebugStrategy() throws AbstractGamesException {
		if (debug == null) {
			debug = buildRabin(null);
		}
		return debug;
	}

	private EnumStrategyI buildReact(Vector<ParsingCodeLocator> liveness)
			throws AbstractGamesException {
		if (reactive == null) {
			playReactiveGame();
		}
		ReactiveRankInfo.setLivenessDescription(liveness);
		return build(reactive, reactIni(), liveness);
	}

	private BDD reactIni() {
		return env.initial().and(sys.initial()).and(reactive.player2_winning);
	}

	private EnumStrategyI buildRabin(Vector<ParsingCodeLocator> liveness)
			throws AbstractGamesException {
		if (rabin == null) {
			playRabinGame();
		}
		return build(rabin, rabinIni().and(sys.initial()), liveness);
	}

	/** Builds g's strategy from ini and hands g and the liveness locators to every rank. */
	private static EnumStrategyI build(AbstractTwoPlayersGame g, BDD ini,
			Vector<ParsingCodeLocator> liveness) throws AbstractGamesException {
		EnumStrategyI aut = g.calculateNewStrategy(g.kind, ini, Env.TRUE());
		for (EnumStateI s : aut.enumerateStates()) {
			s.get_rank_info().ag = g;
			s.get_rank_info().liveness = liveness;
		}
		return aut;
	}

	/** With locators the transitions, their descriptions and the safeties are printed too. */
	private static void printout(AbstractTwoPlayersGame g, BDD ini, EnumStrategyI aut,
			PrintStream out, Vector<ParsingCodeLocator> additives,
			Vector<ParsingCodeLocator> safeties) {
		g.print_transitions_code = additives != null;
		g.show_description = additives != null;
		g.print_safeties = safeties != null;
		SimpleTextAutomataDecorator deco = new SimpleTextAutomataDecorator(aut);
		g.textualDecoration(deco, ini, Env.TRUE(), additives, safeties);
		deco.midString(out);
	}

	/** Writes one Java class, named after the file, with a piece per state. */
	private static void writeCode(AbstractTwoPlayersGame g, EnumStrategyI aut, File out)
			throws IOException {
		PrintStream ps = new PrintStream(out);
		ps.println("public class " + out.getName().replaceFirst("\\.java$", "") + " {");
		for (EnumStateI s : aut.enumerateStates()) {
			EnumStateI deco = g.javaDecorator();
			((StateDecoratedI) deco).decorationInstance(s);
			deco.midString(ps);
		}
		ps.println("}");
		ps.close();
	}

	public String getInputStr(Object data, boolean with_assign_str, boolean with_pure_monitors) {
		return valuesStr(env, (BDD) data, with_assign_str, with_pure_monitors);
	}

	public String getOutputStr(Object data, boolean with_assign_str, boolean with_pure_monitors) {
		return valuesStr(sys, (BDD) data, with_assign_str, with_pure_monitors);
	}

	/**
	 * The values of m's variables and its instances' in the state, comma separated; instances
	 * whose transitions are TRUE (pure monitors) are left out unless asked for.
	 */
	private static String valuesStr(SMVModule m, BDD state, boolean assign, boolean monitors) {
		String res = "";
		for (ModuleVar v : m.getAllFields()) {
			res += (res.isEmpty() ? "" : ", ") + (assign ? v.getPath() + "=" : "") + v.valueOf(state);
		}
		for (SMVModule inst : m.getAllInstances(SMVModule.SyncStatus.SYNC)) {
			String sub = valuesStr(inst, state, assign, monitors);
			if ((monitors || !inst.trans().isOne()) && !sub.isEmpty()) {
				res += (res.isEmpty() ? "" : ", ") + sub;
			}
		}
		return res;
	}
}
