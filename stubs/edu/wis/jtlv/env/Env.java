/* Stand-in for the missing BDD modelling library: the one BDD environment of a session. */
package edu.wis.jtlv.env;

import edu.wis.jtlv.env.core.smv.SMVParseException;
import edu.wis.jtlv.env.core.smv.SMVParser;
import edu.wis.jtlv.env.module.Module;
import edu.wis.jtlv.env.module.ModuleVar;
import edu.wis.jtlv.env.module.SMVModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDDomain;
import com.github.javabdd.BDDFactory;
import com.github.javabdd.BDDPairing;
import com.github.javabdd.BDDVarSet;

/**
 * Holds the BDD factory, every variable and the modules of the last loaded SMV file.
 */
public final class Env {
	private static final BDDFactory factory = BDDFactory.init("java", 100000, 10000);
	/** Every unprimed variable; each one's twin is its primed copy. */
	private static Vector<ModuleVar> vars = new Vector<ModuleVar>();
	private static BDDPairing to_prime = null, to_unprime = null;
	private static Map<String, SMVModule> modules = new HashMap<String, SMVModule>();
	private static ErrorListener listener = null;

	private Env() {}

	/**
	 * Parses an SMV file and instantiates its MODULE main; its instances are then named by
	 * their paths (main.env). An error in the file goes to doError and loads nothing.
	 */
	public static void loadModule(String file_name) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(file_name)));
		modules = new HashMap<String, SMVModule>();
		try {
			modules = new SMVParser(text).loadMain();
		} catch (SMVParseException e) {
			doError(e, e.toString());
		}
	}

	public static Module getModule(String name) {
		return modules.get(name);
	}

	/**
	 * Evaluates a propositional SMV expression over the loaded modules' variables, with names
	 * taken from main (a leading main. may be given).
	 */
	public static BDD evalExpression(String text) throws SMVParseException {
		return new SMVParser(text).evalIn(modules.get("main"));
	}

	public static BDD TRUE() {
		return factory.one();
	}

	public static BDD FALSE() {
		return factory.zero();
	}

	/** Makes a new variable and its primed twin, with one domain value per value name. */
	public static ModuleVar newVar(String path, String[] values) {
		long[] sizes = { values.length, values.length };
		BDDDomain[] doms = factory.extDomain(sizes);
		ModuleVar res = new ModuleVar(path, doms[0], values,
				new ModuleVar(path + "'", doms[1], values, null));
		vars.add(res);
		to_prime = null;
		return res;
	}

	public static BDD prime(BDD b) {
		makePairs();
		return b.replace(to_prime);
	}

	public static BDD unprime(BDD b) {
		makePairs();
		return b.replace(to_unprime);
	}

	private static void makePairs() {
		if (to_prime == null) {
			to_prime = factory.makePair();
			to_unprime = factory.makePair();
			for (ModuleVar v : vars) {
				to_prime.set(v.getDomain(), v.twin().getDomain());
				to_unprime.set(v.twin().getDomain(), v.getDomain());
			}
		}
	}

	public static BDDVarSet globalUnprimeVars() {
		return varSet(false);
	}

	public static BDDVarSet globalPrimeVars() {
		return varSet(true);
	}

	private static BDDVarSet varSet(boolean primed) {
		BDDVarSet res = factory.emptySet();
		for (ModuleVar v : vars) {
			res = res.union((primed ? v.twin() : v).getDomain().set());
		}
		return res;
	}

	/**
	 * @return each assignment of b to the variables it depends on, on one line, such as
	 *         {@code <main.env.req:1, main.sys.grant:0>}
	 */
	public static String toNiceSignleLineString(BDD b) {
		if (b.isOne() || b.isZero()) {
			return b.isOne() ? "TRUE" : "FALSE";
		}
		Vector<ModuleVar> used = new Vector<ModuleVar>();
		BDDVarSet set = factory.emptySet();
		BDD support = b.support().toBDD();
		for (ModuleVar v : vars) {
			for (ModuleVar u : new ModuleVar[] { v, v.twin() }) {
				if (!support.exist(u.getDomain().set()).equals(support)) {
					used.add(u);
					set = set.union(u.getDomain().set());
				}
			}
		}
		String res = "";
		BDD.BDDIterator it = b.iterator(set);
		while (it.hasNext()) {
			BDD cube = it.nextBDD();
			String one = "";
			for (ModuleVar u : used) {
				one += (one.isEmpty() ? "" : ", ") + u.getPath() + ":" + u.valueOf(cube);
			}
			res += (res.isEmpty() ? "" : " ") + "<" + one + ">";
		}
		return res;
	}

	public static void setErrorListener(ErrorListener l) {
		listener = l;
	}

	/** Hands an error on to the error listener, or prints it when none is set. */
	public static void doError(Exception e, String msg) {
		if (listener != null) {
			listener.doError(e, msg);
		} else {
			System.err.println(msg);
		}
	}
}
