/*
 * Loads specs with CoreUtil.loadSpecFile over CoreUtilTest's main and checks how
 * SpecificationParser sorts them. G over a formula with next is safety, G F is justice, and a
 * plain propositional conjunct is initial. F, U, G F over next and a bare next must all throw
 * GamesParsingException.
 */
package net.briletix.core.parser;

import static org.junit.Assert.*;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.core.spec.InternalSpec;
import edu.wis.jtlv.env.spec.Spec;
import edu.wis.jtlv.env.spec.SpecExp;

import java.util.HashMap;

import net.briletix.core.util.CoreUtil;
import net.briletix.core.util.CoreUtilTest;

import org.junit.Test;

public class SpecificationParserTest {

	private static Spec[] load(String text) throws Exception {
		CoreUtilTest.loadMain();
		return CoreUtil.loadSpecFile(CoreUtilTest.write(".spc", text).getPath(), new HashMap<Spec, InternalSpec>());
	}

	@Test
	public void classifiesSafetyJusticeAndInitial() throws Exception {
		Spec[] s = load("G (x -> next(y));\nG F y;\n!x & G (y -> X x);\n");
		SpecificationParser.BehaviorInfo b = SpecificationParser.evaluate(s[0]);
		assertTrue(b.isSafety());
		assertEquals(Env.evalExpression("x -> next(y)"), b.getSafety());
		b = SpecificationParser.evaluate(s[1]);
		assertTrue(b.isLive());
		assertEquals(Env.evalExpression("y"), b.getJustice());
		Spec[] c = SpecificationParser.parseConjuncts(s[2]);
		// parseConjuncts returns the conjunction's own children, not copies, so c[1] is the very G
		// part of s[2].
		assertSame(((SpecExp) s[2]).getChildren()[1], c[1]);
		assertEquals(Env.evalExpression("!x"), SpecificationParser.evaluate(c[0]).getInitial());
		// X x is evaluated the same as next(x).
		assertEquals(Env.evalExpression("y -> next(x)"), SpecificationParser.evaluate(c[1]).getSafety());
	}

	@Test
	public void rejectsOtherForms() throws Exception {
		for (Spec s : load("F x;\nx U y;\nG F next(y);\nnext(x);\n")) {
			try {
				SpecificationParser.evaluate(s);
				// Reached only when evaluate accepts a spec it should reject; the message names
				// that spec.
				fail(s.toString());
			} catch (GamesParsingException e) {
			}
		}
	}
}
