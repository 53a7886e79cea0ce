package net.briletix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.SMVModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The GR(1) and Rabin games through AbstractCompilationUnit, on SMV files written to a temp dir:
 * the environment owns x and y, the system sees them as parameters.
 */
public class GamesTest {
	private static final String ARBITER = "VAR g : boolean; TRANS next(g) -> next(x); JUSTICE g;";
	private static final String TWO_BY_TWO = "VAR g : boolean; h : boolean;"
			+ " TRANS next(g) = x & next(h) = y; JUSTICE g; JUSTICE ";

	private static AbstractCompilationUnit unit(String envBody, String sysBody, boolean pure)
			throws Exception {
		File f = File.createTempFile("game", ".smv");
		f.deleteOnExit();
		Files.write(f.toPath(), ("MODULE main\nVAR env : Env(); sys : Sys(env.x, env.y);\n"
				+ "MODULE Env\nVAR x : boolean; y : boolean;\n" + envBody + "\n"
				+ "MODULE Sys(x, y)\n" + sysBody + "\n").getBytes());
		Env.loadModule(f.getAbsolutePath());
		return new AbstractCompilationUnit((SMVModule) Env.getModule("main.env"),
				(SMVModule) Env.getModule("main.sys"), new ByteArrayOutputStream(), pure);
	}

	/** Checks both games, each on a fresh unit, and the win status they leave. */
	private static void assertRealizable(boolean expected, AbstractCompilationUnit u)
			throws Exception {
		assertEquals(expected, u.checkRealizability());
		assertEquals(expected, u.isSystemWinning());
		assertEquals(!expected, u.checkUnRealizability());
		assertEquals(!expected, u.isSystemLoosing());
	}

	@Test
	public void realizableArbiterAndStatistics() throws Exception {
		// the grant may follow a request only, and requests come infinitely often
		AbstractCompilationUnit u = unit("JUSTICE x;", ARBITER, true);
		assertTrue(u.checkRealizability());
		assertTrue(u.isSystemWinning());
		assertFalse(u.checkUnRealizability());
		String stats = u.getStatistics();
		assertTrue(stats, stats.contains("AspectLTL Spec state space        : 2^3"));
	}

	@Test
	public void unrealizableChainNeedsFourZPasses() throws Exception {
		// three system-justice states forced one by one into a trap outside the justice
		assertRealizable(false, unit("", "VAR c : 0..3; INIT c = 0; TRANS (c = 0 -> next(c) = 1)"
				+ " & (c = 1 -> next(c) = 2) & (c = 2 -> next(c) = 3) & (c = 3 -> next(c) = 3);"
				+ " JUSTICE c != 3;", true));
	}

	@Test
	public void twoSystemAndTwoEnvironmentJustices() throws Exception {
		// g and h copy x and y, which the environment must each set infinitely often
		assertRealizable(true, unit("JUSTICE x; JUSTICE y;", TWO_BY_TWO + "h;", true));
		// but it may keep y set forever
		assertRealizable(false, unit("JUSTICE x; JUSTICE y;", TWO_BY_TWO + "!h;", true));
	}

	@Test
	public void pureGameNeedsEveryInitialStateWinning() throws Exception {
		// g never changes: only the initial g = 1 wins, which the system picks unless pure
		String keep = "VAR g : boolean; TRANS next(g) = g; JUSTICE g;";
		assertRealizable(false, unit("", keep, true));
		assertRealizable(true, unit("", keep, false));
	}
}
