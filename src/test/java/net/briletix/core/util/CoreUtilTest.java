/*
 * Tests CoreUtil's helpers on a small model loaded once before the class. It covers spec loading
 * with source tokens, text rewriting, picking a single assignment, spotting a module with no
 * transition, native library copying, and the line numbers that parse errors report. write and
 * loadMain are also used by other tests.
 */
package net.briletix.core.util;

import static org.junit.Assert.*;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.core.spec.InternalSpec;
import edu.wis.jtlv.env.spec.Spec;
import edu.wis.jtlv.env.spec.SpecBDD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.briletix.core.parser.ParsingErrorInfo;
import net.briletix.core.parser.ParsingErrorListener;

import org.junit.BeforeClass;
import org.junit.Test;

import com.github.javabdd.BDD;

public class CoreUtilTest {

	public static File write(String suffix, String content) throws IOException {
		// Created under CoreUtil's temp folder, not the system default.
		File f = File.createTempFile("test", suffix, CoreUtil.getTempFolder());
		FileWriter w = new FileWriter(f);
		w.write(content);
		// close flushes the writer; without it the file could be read empty.
		w.close();
		return f;
	}

	/** Loads main with boolean x, y (x stays once set) and an instance f with no transition. */
	@BeforeClass
	public static void loadMain() throws Exception {
		Env.loadModule(write(".smv", "MODULE main\nVAR x : boolean; y : boolean; f : Free;\n"
				+ "TRANS x -> next(x);\nMODULE Free\nVAR z : boolean;\n").getPath());
	}

	@Test
	public void loadSpecFileGivesSpecsWithTokens() throws Exception {
		Map<Spec, InternalSpec> map = new HashMap<Spec, InternalSpec>();
		Spec[] specs = CoreUtil.loadSpecFile(write(".spc", "x & !y; -- first\nG (x ->\n  next(y));\n").getPath(), map);
		assertEquals(2, specs.length);
		assertEquals(Env.evalExpression("x & !y"), ((SpecBDD) specs[0]).getVal());
		InternalSpec second = map.get(specs[1]);
		assertEquals("G", second.tstart.getText());
		assertEquals(")", second.tend.getText());
		assertEquals(3, second.tend.getLine());
	}

	@Test
	public void textHelpers() throws Exception {
		File f = CoreUtil.writeNoTabTempFile(new ByteArrayInputStream("a\tb".getBytes()), ".txt");
		// The tab becomes four spaces and a line separator is appended.
		assertEquals("a    b" + CoreUtil.NL, new String(Files.readAllBytes(f.toPath())));
		StringBuffer sb = new StringBuffer("a[1]b[2]c");
		// true removes the delimiters along with what they enclose, so "a[1]b[2]c" becomes "abc".
		CoreUtil.removeRange(sb, "[", "]", true);
		assertEquals("abc", sb.toString());
		sb = new StringBuffer("a --PARSING_INFO_MARKER@file=f@line=1");
		// No NL follows the marker, and the text is cut from the marker to its end, leaving "a ".
		CoreUtil.removeRange(sb, "--PARSING_INFO_MARKER", CoreUtil.NL, false);
		assertEquals("a ", sb.toString());
		sb = new StringBuffer("x-1 a--b c-");
		// A space goes before a minus that follows a character and precedes another: "x-1" gives
		// "x -1" and "a--b" gives "a- -b". The trailing "c-" is left as is.
		CoreUtil.fixMinusWorkaround(sb);
		assertEquals("x -1 a- -b c-", sb.toString());
	}

	@Test
	public void satOneAndTrueTransition() throws Exception {
		BDD choices = Env.evalExpression("x | y");
		// satCount of 1 over every unprimed variable shows the result fixes all of them, and imp
		// shows it lies in choices.
		BDD one = CoreUtil.satOne(choices, Env.globalUnprimeVars());
		assertEquals(1.0, one.satCount(Env.globalUnprimeVars()), 0);
		assertTrue(one.imp(choices).isOne());
		// Setting the flag to 1 takes the other branch of satOne; the same two checks must hold
		// there too.
		CoreUtil.isCUDDPackage = 1;
		one = CoreUtil.satOne(choices, Env.globalUnprimeVars());
		CoreUtil.isCUDDPackage = -1;
		assertEquals(1.0, one.satCount(Env.globalUnprimeVars()), 0);
		assertTrue(one.imp(choices).isOne());
		// main.f has no TRANS, whereas main has x -> next(x).
		assertTrue(CoreUtil.isModuleHasTrueTransition("main.f"));
		assertFalse(CoreUtil.isModuleHasTrueTransition("main"));
	}

	/** The tests bundle only the last listed native library: it is copied all the same. */
	@Test
	public void bundledNativeLibrariesAreCopied() {
		assertTrue(new File(CoreUtil.getTempFolder(), "JTLV_DLIB/libcudd.so").isFile());
	}

	/** A syntax error, an undeclared name (on a formula's second line) and a bad character: one error each, at line 9. */
	@Test
	public void specErrorsReportTheMarkedLine() throws Exception {
		// Each marker closes the line it numbers, giving that line's file and number in the user's
		// source.
		String m = " --PARSING_INFO_MARKER@file=user.spc@line=";
		String[] bad = { "G (x -> );", "G (x ->" + m + "8\n  next(w));", "x @ y;" };
		try {
			for (String b : bad) {
				ParsingErrorListener l = new ParsingErrorListener(new ByteArrayOutputStream());
				Env.setErrorListener(l);
				File f = write(".spc", "G F y;" + m + "7\n" + b + m + "9\n");
				l.setTemporarySource(f);
				// A file with an error yields null, not a partial array.
				assertNull(CoreUtil.loadSpecFile(f.getPath(), new HashMap<Spec, InternalSpec>()));
				assertEquals(1, l.getAllErrorInfos().size());
				ParsingErrorInfo info = l.getAllErrorInfos().get(0);
				assertEquals("user.spc", info.file_str);
				assertEquals(9, info.line_number);
			}
		} finally {
			// Cleared so later tests fall back to printing errors.
			Env.setErrorListener(null);
		}
	}
}
