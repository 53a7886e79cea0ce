/* Stand-in for the missing BDD modelling library: the parser of the SMV subset it reads. */
package edu.wis.jtlv.env.core.smv;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.core.smv.schema.SMVParsingInfo;
import edu.wis.jtlv.env.module.ModuleVar;
import edu.wis.jtlv.env.module.SMVModule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import com.github.javabdd.BDD;

/**
 * Reads SMV text: MODULE name(params), VAR (boolean, lo..hi, {a, b}, instances x : Name(args)),
 * INIT, TRANS and JUSTICE sections, and expressions with ! & | -> <-> = != next(..), TRUE,
 * FALSE, numbers and dotted names. Text from -- to the end of a line is a comment.
 */
public class SMVParser {
	private static final String[] OPS = { "<->", "->", "!=", "..", "!", "&", "|", "=", "(", ")",
			"{", "}", ",", ";", ":" };
	private static final Set<String> KEYWORDS = Set.of("MODULE", "VAR", "INIT", "TRANS",
			"JUSTICE", "");
	/** The value names of every enumerated variable declared so far. */
	private static Set<String> symbols = new HashSet<String>();

	private static class Tok {
		String s;
		int line, col;

		Tok(String s, int line, int col) {
			this.s = s;
			this.line = line;
			this.col = col;
		}
	}

	/** A module argument: its tokens, read in the scope of the instance's parent. */
	private static class Arg {
		int from, to;
		Scope in;
	}

	private static class Scope {
		SMVModule mod;
		Map<String, Arg> params = new HashMap<String, Arg>();
	}

	private static class VarDecl {
		Tok name;
		String[] values;
		Tok type;
		Vector<int[]> args = new Vector<int[]>();
	}

	private static class ModDecl {
		Tok name;
		Vector<String> params = new Vector<String>();
		Vector<VarDecl> vars = new Vector<VarDecl>();
		Vector<int[]> init = new Vector<int[]>(), trans = new Vector<int[]>(),
				justice = new Vector<int[]>();
	}

	private Vector<Tok> toks = new Vector<Tok>();
	private int pos = 0, end;
	private Scope scope;
	private boolean primed = false;

	public SMVParser(String text) {
		int line = 1, col = 0, i = 0, n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			int j = i + 1;
			if (c == '\n') {
				line++;
				col = 0;
				i++;
				continue;
			} else if (Character.isWhitespace(c) || text.startsWith("--", i)) {
				j = text.startsWith("--", i) ? text.indexOf('\n', i) : j;
				j = j < 0 ? n : j;
				col += j - i;
				i = j;
				continue;
			} else if (Character.isLetter(c) || c == '_') {
				while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || "_.$#".indexOf(text.charAt(j)) >= 0))
					j++;
			} else if (Character.isDigit(c) || (c == '-' && j < n && Character.isDigit(text.charAt(j)))) {
				while (j < n && Character.isDigit(text.charAt(j)))
					j++;
			} else {
				for (String op : OPS) {
					if (text.startsWith(op, i)) {
						j = i + op.length();
						break;
					}
				}
			}
			toks.add(new Tok(text.substring(i, j), line, col));
			col += j - i;
			i = j;
		}
		toks.add(new Tok("", line, col));
		end = toks.size() - 1;
	}

	private SMVParseException error(Tok t, String msg) {
		return new SMVParseException(msg + (t.s.isEmpty() ? " at the end" : " at '" + t.s + "'"),
				new SMVParsingInfo(t.line, t.col));
	}

	private boolean at(String s) {
		return pos < end && toks.get(pos).s.equals(s);
	}

	private Tok expect(String s) throws SMVParseException {
		Tok t = toks.get(pos);
		if (s == null ? !t.s.matches("[A-Za-z_].*") || KEYWORDS.contains(t.s) : !t.s.equals(s)) {
			throw error(t, "expected " + (s == null ? "a name" : "'" + s + "'"));
		}
		pos++;
		return t;
	}

	/** @return the token ranges up to the next keyword, split at ; (or , when given) at depth 0 */
	private Vector<int[]> ranges(String sep, String close) {
		Vector<int[]> res = new Vector<int[]>();
		int depth = 0, from = pos;
		for (; !KEYWORDS.contains(toks.get(pos).s) && !(depth == 0 && toks.get(pos).s.equals(close)); pos++) {
			String s = toks.get(pos).s;
			depth += s.equals("(") ? 1 : s.equals(")") ? -1 : 0;
			if (depth == 0 && s.equals(sep)) {
				if (pos > from)
					res.add(new int[] { from, pos });
				from = pos + 1;
			}
		}
		if (pos > from)
			res.add(new int[] { from, pos });
		return res;
	}

	private Map<String, ModDecl> parseDecls() throws SMVParseException {
		Map<String, ModDecl> res = new HashMap<String, ModDecl>();
		while (pos < end) {
			expect("MODULE");
			ModDecl m = new ModDecl();
			m.name = expect(null);
			if (at("(")) {
				do {
					pos++;
					m.params.add(expect(null).s);
				} while (at(","));
				expect(")");
			}
			while (pos < end && !at("MODULE")) {
				String section = toks.get(pos++).s;
				if (section.equals("VAR")) {
					while (pos < end && !KEYWORDS.contains(toks.get(pos).s))
						m.vars.add(parseVar());
				} else if (section.equals("INIT") || section.equals("TRANS")) {
					(section.equals("INIT") ? m.init : m.trans).addAll(ranges(";", null));
				} else if (section.equals("JUSTICE")) {
					m.justice.addAll(ranges(";", null));
				} else {
					throw error(toks.get(pos - 1), "expected a section");
				}
			}
			res.put(m.name.s, m);
		}
		return res;
	}

	private VarDecl parseVar() throws SMVParseException {
		VarDecl v = new VarDecl();
		v.name = expect(null);
		expect(":");
		Tok t = toks.get(pos);
		if (at("boolean")) {
			pos++;
			v.values = new String[] { "0", "1" };
		} else if (at("{")) {
			Vector<String> names = new Vector<String>();
			do {
				pos++;
				names.add(toks.get(pos++).s);
			} while (at(","));
			expect("}");
			v.values = names.toArray(new String[0]);
			symbols.addAll(names);
		} else if (t.s.matches("-?[0-9]+")) {
			pos++;
			expect("..");
			Tok hi = toks.get(pos++);
			if (!hi.s.matches("-?[0-9]+") || Integer.parseInt(hi.s) < Integer.parseInt(t.s))
				throw error(hi, "expected an upper bound");
			v.values = new String[Integer.parseInt(hi.s) - Integer.parseInt(t.s) + 1];
			for (int i = 0; i < v.values.length; i++)
				v.values[i] = "" + (Integer.parseInt(t.s) + i);
		} else {
			v.type = expect(null);
			if (at("(")) {
				pos++;
				v.args = ranges(",", ")");
				expect(")");
			}
		}
		expect(";");
		return v;
	}

	/**
	 * Instantiates MODULE main with all its instances.
	 * @return every instance by its path
	 */
	public Map<String, SMVModule> loadMain() throws SMVParseException {
		Map<String, ModDecl> decls = parseDecls();
		if (!decls.containsKey("main"))
			throw error(toks.get(0), "no MODULE main");
		Map<String, SMVModule> res = new HashMap<String, SMVModule>();
		Vector<Scope> made = new Vector<Scope>();
		Vector<ModDecl> of = new Vector<ModDecl>();
		instantiate(decls, decls.get("main"), "main", new Scope(), res, made, of);
		// sections are read once all variables exist, so names may point at later instances
		for (int k = 0; k < made.size(); k++) {
			scope = made.get(k);
			for (int[] r : of.get(k).init)
				scope.mod.conjunctInitial(evalBool(r));
			for (int[] r : of.get(k).trans)
				scope.mod.conjunctTrans(evalBool(r));
			for (int[] r : of.get(k).justice)
				scope.mod.addJustice(evalBool(r));
		}
		return res;
	}

	private void instantiate(Map<String, ModDecl> decls, ModDecl d, String path, Scope s,
			Map<String, SMVModule> res, Vector<Scope> made, Vector<ModDecl> of)
			throws SMVParseException {
		s.mod = new SMVModule(path);
		res.put(path, s.mod);
		made.add(s);
		of.add(d);
		for (VarDecl v : d.vars) {
			if (v.values != null) {
				s.mod.addVar(v.name.s, v.values);
				continue;
			}
			ModDecl sub = decls.get(v.type.s);
			if (sub == null || sub.params.size() != v.args.size())
				throw error(v.type, sub == null ? "unknown module" : "wrong number of arguments");
			Scope inner = new Scope();
			for (int i = 0; i < v.args.size(); i++) {
				Arg a = new Arg();
				a.from = v.args.get(i)[0];
				a.to = v.args.get(i)[1];
				a.in = s;
				inner.params.put(sub.params.get(i), a);
			}
			instantiate(decls, sub, path + "." + v.name.s, inner, res, made, of);
			s.mod.addInstance(inner.mod);
		}
	}

	/** Evaluates the whole text as one expression in main's scope. */
	public BDD evalIn(SMVModule main) throws SMVParseException {
		scope = new Scope();
		scope.mod = main;
		if (main == null)
			throw error(toks.get(0), "no module loaded");
		return evalBool(new int[] { 0, end });
	}

	private BDD evalBool(int[] range) throws SMVParseException {
		pos = range[0];
		end = range[1];
		BDD res = bool(imp());
		if (pos < end)
			throw error(toks.get(pos), "unexpected token");
		return res;
	}

	/** A value is a BDD, a variable or a constant's name. */
	private BDD bool(Object v) throws SMVParseException {
		if (v instanceof ModuleVar && ((ModuleVar) v).getValues().length == 2
				&& ((ModuleVar) v).getValues()[1].equals("1"))
			return ((ModuleVar) v).getDomain().ithVar(1);
		if (v instanceof BDD)
			return (BDD) v;
		if (v.equals("0") || v.equals("1"))
			return v.equals("1") ? Env.TRUE() : Env.FALSE();
		throw error(toks.get(pos - 1), "not a boolean expression");
	}

	private Object imp() throws SMVParseException {
		Object a = iff();
		if (at("->")) {
			pos++;
			a = bool(a).imp(bool(imp()));
		}
		return a;
	}

	private Object iff() throws SMVParseException {
		Object a = or();
		while (at("<->")) {
			pos++;
			a = bool(a).biimp(bool(or()));
		}
		return a;
	}

	private Object or() throws SMVParseException {
		Object a = and();
		while (at("|")) {
			pos++;
			a = bool(a).or(bool(and()));
		}
		return a;
	}

	private Object and() throws SMVParseException {
		Object a = not();
		while (at("&")) {
			pos++;
			a = bool(a).and(bool(not()));
		}
		return a;
	}

	private Object not() throws SMVParseException {
		if (at("!")) {
			pos++;
			return bool(not()).not();
		}
		Object a = atom();
		if (at("=") || at("!=")) {
			boolean neg = toks.get(pos++).s.equals("!=");
			BDD eq = equal(a, atom());
			return neg ? eq.not() : eq;
		}
		return a;
	}

	private BDD equal(Object a, Object b) throws SMVParseException {
		if (a instanceof BDD || b instanceof BDD)
			return bool(a).biimp(bool(b));
		if (!(a instanceof ModuleVar)) {
			Object t = a;
			a = b;
			b = t;
		}
		if (!(a instanceof ModuleVar))
			return a.equals(b) ? Env.TRUE() : Env.FALSE();
		ModuleVar va = (ModuleVar) a;
		BDD res = Env.FALSE();
		for (int i = 0; i < va.getValues().length; i++) {
			String name = va.getValues()[i];
			if (b instanceof ModuleVar) {
				ModuleVar vb = (ModuleVar) b;
				for (int k = 0; k < vb.getValues().length; k++)
					if (vb.getValues()[k].equals(name))
						res = res.or(va.getDomain().ithVar(i).and(vb.getDomain().ithVar(k)));
			} else if (name.equals(b)) {
				res = va.getDomain().ithVar(i);
			}
		}
		return res;
	}

	private Object atom() throws SMVParseException {
		Tok t = toks.get(pos);
		if (at("(")) {
			pos++;
			Object res = imp();
			expect(")");
			return res;
		}
		if (at("next")) {
			pos++;
			expect("(");
			boolean was = primed;
			primed = true;
			Object res = imp();
			primed = was;
			expect(")");
			return res;
		}
		if (t.s.matches("-?[0-9]+") || at("TRUE") || at("FALSE")) {
			pos++;
			return t.s.equals("TRUE") ? "1" : t.s.equals("FALSE") ? "0" : t.s;
		}
		expect(null);
		Arg arg = scope.params.get(t.s);
		if (arg != null) {
			int was_pos = pos, was_end = end;
			Scope was = scope;
			scope = arg.in;
			pos = arg.from;
			end = arg.to;
			Object res = imp();
			if (pos < end)
				throw error(toks.get(pos), "unexpected token");
			scope = was;
			pos = was_pos;
			end = was_end;
			return res;
		}
		String name = t.s;
		if (scope.mod.getFullInstName().equals("main") && name.startsWith("main."))
			name = name.substring(5);
		ModuleVar v = scope.mod.getVar(name, primed);
		if (v != null)
			return v;
		if (symbols.contains(t.s))
			return t.s;
		throw error(t, "unknown name");
	}
}
