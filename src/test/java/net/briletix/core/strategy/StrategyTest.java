/*
 * Builds a small game per test and checks the strategies AbstractCompilationUnit makes for it. The
 * environment owns x and the system owns y, which starts false, copies the next x and must be set
 * infinitely often. With JUSTICE x the system wins. With no environment justice the environment
 * wins by keeping x false, and the debug, or counter, strategy is checked instead. Each strategy
 * is checked as printed text, then as generated Java that must compile, or by walking its states.
 */
package net.briletix.core.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.SMVModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;

import javax.tools.ToolProvider;

import net.briletix.core.AbstractCompilationUnit;
import net.briletix.core.AbstractGameArbiter;
import net.briletix.core.parser.ParsingCodeLocator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.github.javabdd.BDD;

/**
 * Strategies of the GR(1) and Rabin games through AbstractCompilationUnit: the system's y copies
 * the environment's next x and must be set infinitely often, which the environment allows only
 * when x is its justice.
 */
public class StrategyTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SMVModule env, sys;

	/** Gives the test access to the unit's arbiter. */
	private static class Unit extends AbstractCompilationUnit {
		/**
		 * Uses the three-argument constructor, with no pure flag.
		 */
		Unit(SMVModule env, SMVModule sys) throws Exception {
			super(env, sys, new ByteArrayOutputStream());
		}

		AbstractGameArbiter arbiter() {
			// rg is the unit's arbiter; it is exposed so printoutRabinGame can be called with
			// custom safeties.
			return rg;
		}
	}

	private Unit unit(String envBody) throws Exception {
		// A new file per call in the rule's folder; loading it replaces the modules that env and
		// sys point to.
		File f = tmp.newFile();
		Files.write(f.toPath(), ("MODULE main\nVAR env : Env(); sys : Sys(env.x);\n"
				+ "MODULE Env\nVAR x : boolean;\n" + envBody + "\nMODULE Sys(x)\n"
				+ "VAR y : boolean; INIT !y; TRANS next(y) = next(x); JUSTICE y;\n").getBytes());
		Env.loadModule(f.getPath());
		env = (SMVModule) Env.getModule("main.env");
		sys = (SMVModule) Env.getModule("main.sys");
		return new Unit(env, sys);
	}

	/** Checks each state is printed once with its initial mark, and its successors' moves. */
	private String checkText(EnumStrategyI aut, ByteArrayOutputStream bytes) {
		// The leading newline lets the first title match "\nState " like every later one.
		String txt = "\n" + bytes;
		// The joint transition relation. A successor is valid only when the state, the successor's
		// primed data and this relation have a common assignment.
		BDD trans = env.trans().and(sys.trans());
		assertEquals(aut.numOfStates(), count(txt, "\nState "));
		// x is free initially and y starts false, so (0, 0) and (1, 0) are the two initial states.
		assertEquals(2, aut.getInitialStates().size());
		for (EnumStateI st : aut.enumerateStates()) {
			String title = "State " + st.getStateId() + (st.isInitial() ? " (initial)" : "") + ": ";
			assertEquals(txt, 1, count(txt, "\n" + title));
			// An initial state must meet both modules' initial conditions.
			assertTrue(!st.isInitial() || !st.getData().and(env.initial()).and(sys.initial()).isZero());
			assertTrue(txt.contains(Env.toNiceSignleLineString(st.getData())));
			for (EnumStateI su : st.getSuccessors())
				assertFalse(st.getData().and(Env.prime(su.getData())).and(trans).isZero());
		}
		return txt;
	}

	private static int count(String txt, String part) {
		// Counts non-overlapping occurrences. For "abxab" and "ab", removing both leaves "x", so
		// (5 - 1) / 2 = 2.
		return (txt.length() - txt.replace(part, "").length()) / part.length();
	}

	private void assertCompiles(File java) throws Exception {
		// run returns 0 when compilation succeeds. The output goes into the temporary folder.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d",
				tmp.getRoot().getPath(), java.getPath()));
	}

	@Test
	public void textAndJavaStrategy() throws Exception {
		Unit u = unit("JUSTICE x;");
		assertTrue(u.checkRealizability());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		EnumStrategyI aut = u.synthesizeTextAutomata(new PrintStream(bytes, true), false);
		String txt = checkText(aut, bytes);
		// initial (x, y) = (0, 0) and (1, 0); then y = x
		assertEquals(3, aut.numOfStates());
		// The (1, 1) state: after its assignment line comes the successors line.
		assertTrue(txt, txt.contains(": system liveness number 0\n\t<main.env.x:1, main.sys.y:1>\n\tsuccessors: "));
		assertTrue(u.getStatistics().contains("Controller number of states       : 3"));
		File java = tmp.newFile("Ctrl.java");
		assertEquals(3, u.synthesizeJavaCodeAutomata(java, false).numOfStates());
		assertCompiles(java);
	}

	@Test
	public void counterStrategyWithSafety() throws Exception {
		Unit u = unit("");
		assertTrue(u.checkUnRealizability());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		EnumStrategyI aut = u.debugInfoTextAutomata(new PrintStream(bytes, true), true);
		String txt = checkText(aut, bytes);
		// "avoide" is matched exactly as the output spells it.
		assertTrue(txt, txt.contains("avoide system's liveness number 0, rank id "));
		assertTrue(aut.getCodeMarkers().isEmpty());
		File java = tmp.newFile("Debug.java");
		u.debugInfoJavaCodeAutomata(java, false);
		assertCompiles(java);
		// a safety forbidding next(y) shows, for every state, the moves it forbids
		Vector<ParsingCodeLocator> safeties = new Vector<ParsingCodeLocator>();
		// Forbids every transition into next y = 1.
		safeties.add(new ParsingCodeLocator(sys, env, "safe.spc",
				Env.prime(sys.getVar("y", false).getDomain().ithVar(1))));
		bytes.reset();
		// Only the safeties are given; the other list is empty and the last argument is null.
		aut = u.arbiter().printoutRabinGame(new PrintStream(bytes, true),
				new Vector<ParsingCodeLocator>(), safeties, null);
		txt = checkText(aut, bytes);
		// Counting equals the number of states, so each state prints the forbidden line for y = 1
		// exactly once.
		assertEquals(txt, aut.numOfStates(),
				count(txt, "\tsafe.spc forbidden successors: <main.sys.y:1>\n"));
	}

	@Test
	public void playoutWalks() throws Exception {
		Unit u = unit("JUSTICE x;");
		assertTrue(u.checkRealizability());
		walk(u, (EnumStrategyI) u.getEnumeratePlayoutStrategy());
		u = unit("");
		assertTrue(u.checkUnRealizability());
		walk(u, (EnumStrategyI) u.getEnumerateDebugStrategy());
	}

	/** Walks from the initial states: every state is reached and every move copies x into y. */
	private void walk(Unit u, EnumStrategyI aut) {
		HashSet<Integer> seen = new HashSet<Integer>();
		Stack<EnumStateI> todo = new Stack<EnumStateI>();
		todo.addAll(aut.getInitialStates());
		while (!todo.isEmpty()) {
			EnumStateI st = todo.pop();
			// add returns false for an id already walked, so a state reached twice is expanded
			// once.
			if (!seen.add(st.getStateId()))
				continue;
			for (EnumStateI su : st.getSuccessors()) {
				todo.push(su);
				// Without names, input and output print just the values, so equal strings mean y
				// copied x.
				String x = u.getInputStr(su.getData(), false, false);
				assertEquals(x, u.getOutputStr(su.getData(), false, false));
				// With the names flag, the value is prefixed by main.env.x=.
				assertEquals("main.env.x=" + x, u.getInputStr(su.getData(), true, false));
			}
		}
		// Every state must be reachable from an initial one.
		assertEquals(aut.numOfStates(), seen.size());
	}
}
