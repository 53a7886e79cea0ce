/*
 * Drives the library twice. First, a compilation unit built from the env and sys modules of one
 * SMV file checks realizability, prints and writes its strategy, shows the answers from one
 * initial state and prints statistics. Then an aspect arbiter runs once per environment spec
 * choice, given as a file or as null for none. Each round adds the system spec and skips the games
 * if parsing failed. Otherwise it plays the reactive game, falls back to the Rabin game when that
 * is lost, and prints the code markers of the strategy built.
 */
import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.SMVModule;

import java.io.File;

import net.briletix.core.AbstractCompilationUnit;
import net.briletix.core.parser.CodeMarker;
import net.briletix.core.parser.ParsingErrorInfo;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.strategy.StateI;
import net.priretra.core.AspLTLGameArbiter;

/** Runs the library on the SMV and spec files beside this program. */
public class Example {
	public static void main(String[] args) throws Exception {
		// An SMV file with main.env and main.sys: realizability, strategy, playout, statistics.
		Env.loadModule("example/arbiter.smv");
		AbstractCompilationUnit unit = new AbstractCompilationUnit(
				(SMVModule) Env.getModule("main.env"), (SMVModule) Env.getModule("main.sys"));
		System.out.println("realizable: " + unit.checkRealizability());
		unit.synthesizeTextAutomata(System.out, false);
		unit.synthesizeJavaCodeAutomata(new File("target/ArbiterStrategy.java"), false);
		// Each successor's data is one assignment to both players' variables, so the same BDD is
		// read once for the environment's input and once for the system's answer.
		StateI first = unit.getEnumeratePlayoutStrategy().getInitialStates().get(0);
		for (StateI next : first.getSuccessors())
			System.out.println("on " + unit.getInputStr(next.getData(), true, false) + " answer "
					+ unit.getOutputStr(next.getData(), true, false));
		System.out.println(unit.getStatistics());

		// Aspects: a base module with environment and system spec files.
		for (String env : new String[] { "example/env.spc", null, "example/bad.spc" }) {
			AspLTLGameArbiter arbiter = new AspLTLGameArbiter("base.smv",
					new File("example/base.smv"), System.out, true);
			// A null entry plays the round on the base module with no environment aspect added.
			if (env != null)
				arbiter.addEnvironmentBehaviorAspects(new File[] { new File(env) });
			arbiter.addSystemBehaviorAspects(new File[] { new File("example/sys.spc") });
			if (arbiter.foundParsingError()) {
				for (ParsingErrorInfo e : arbiter.getAllErrorInfos())
					System.out.println("error in " + e.file_str + " line " + e.line_number + ": " + e.msg);
				// A round whose specs failed to parse is skipped before any behaviour is evaluated
				// or game played.
				continue;
			}
			arbiter.evaluateBehaviors();
			boolean realizable = arbiter.playReactiveGame();
			System.out.println("environment spec " + env + ", realizable: " + realizable);
			// Printing a game also builds and returns its strategy; the Rabin strategy is built
			// only when the reactive game is lost and the Rabin game is won.
			EnumStrategyI strategy = realizable ? arbiter.printoutReactGame(System.out)
					: arbiter.playRabinGame() ? arbiter.printoutRabinGame(System.out) : null;
			strategy.evalCodeMarkers();
			// A positive marker prints as "+", any other as "-", followed by its source file and
			// start line.
			for (CodeMarker m : strategy.getCodeMarkers())
				System.out.println((m.isPossitive() ? "+ " : "- ") + m.getSrcFile() + ":"
						+ m.getSrcStartLine() + " " + m.getMsg());
		}
	}
}
