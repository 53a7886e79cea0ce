package net.priretra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import net.briletix.core.parser.CodeMarker;
import net.briletix.core.parser.ParsingErrorInfo;
import net.briletix.core.strategy.EnumStrategyI;

import org.junit.Test;

/** The aspect arbiter on the example's base and spec files. */
public class AspLTLGameArbiterTest {
	/**
	 * Shared by every arbiter in a test, so the text read later also holds any earlier output.
	 */
	private ByteArrayOutputStream text = new ByteArrayOutputStream();
	private PrintStream out = new PrintStream(text, true);

	private AspLTLGameArbiter arbiter(File base, String env, String sys) throws Exception {
		AspLTLGameArbiter res = new AspLTLGameArbiter("base.smv", base, out, true);
		// A null env adds no environment aspects; the game then has no assumptions.
		if (env != null)
			res.addEnvironmentBehaviorAspects(new File[] { new File(env) });
		res.addSystemBehaviorAspects(new File[] { new File(sys) });
		return res;
	}

	private AspLTLGameArbiter arbiter(String env, String sys) throws Exception {
		return arbiter(new File("example/base.smv"), env, sys);
	}

	@Test
	public void realizableStrategyNamesTheAdditiveSource() throws Exception {
		AspLTLGameArbiter a = arbiter("example/env.spc", "example/sys.spc");
		a.evaluateBehaviors();
		assertTrue(a.playReactiveGame());
		EnumStrategyI strategy = a.printoutReactGame(out);
		assertTrue(text.toString().contains("+ with the TRANS section: next(grant) = req @File:sys.spc @Strat L#C: 1#0"));
		strategy.evalCodeMarkers();
		CodeMarker additive = strategy.getCodeMarkers().get(0);
		assertTrue(additive.isPossitive());
		assertEquals("sys.spc", additive.getSrcFile());
		assertEquals(1, additive.getSrcStartLine());
	}

	@Test
	public void withoutTheAssumptionTheCounterStrategyNamesLivenessAndSafety() throws Exception {
		AspLTLGameArbiter a = arbiter(null, "example/sys.spc");
		a.evaluateBehaviors();
		// With no environment aspect the reactive game is lost, so the Rabin game, which finds the
		// counter strategy, is played and won.
		assertFalse(a.playReactiveGame());
		assertTrue(a.playRabinGame());
		a.printoutRabinGame(out);
		String res = text.toString();
		assertTrue(res.contains("avoide system's liveness G F grant @File:sys.spc"));
		assertTrue(res.contains("sys.spc forbidden successors: <main.base.grant:1>"));
		assertTrue(res.contains("by the safety: G (next(grant) -> req) @File:sys.spc @Strat L#C: 2#0"));
	}

	@Test
	public void errorsStopWithFileAndLine() throws Exception {
		// The same file given as both the environment and the system aspect must report a parsing
		// error.
		assertTrue(arbiter("example/sys.spc", "example/sys.spc").foundParsingError());

		AspLTLGameArbiter bad = arbiter("example/env.spc", "example/bad.spc");
		assertTrue(bad.foundParsingError());
		ParsingErrorInfo info = bad.getAllErrorInfos().get(0);
		assertEquals(1, bad.getAllErrorInfos().size());
		assertEquals("bad.spc", info.file_str);
		assertEquals(1, info.line_number);

		File base = File.createTempFile("base", ".smv");
		// Misspells boolean to cause an SMV error in the base file.
		Files.writeString(base.toPath(), Files.readString(new File("example/base.smv").toPath())
				.replace("VAR req : boolean;", "VAR req : boolen;"));
		AspLTLGameArbiter smv = arbiter(base, "example/env.spc", "example/sys.spc");
		assertTrue(smv.foundParsingError());
		assertEquals(6, smv.getAllErrorInfos().get(0).line_number);
	}
}
