/* Stand-in for the missing BDD modelling library: the grammar of spec files. */
grammar SPC;

options {
	output = AST;
}

@header {
package edu.wis.jtlv.env.core.spec;

import java.util.Vector;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.core.smv.SMVParseException;
import edu.wis.jtlv.env.core.smv.schema.SMVParsingInfo;
}

@lexer::header {
package edu.wis.jtlv.env.core.spec;
}

@lexer::members {
	/** Stops reading at the first lexical error, which the parser rethrows as the SpecParseException. */
	public void reportError(RecognitionException e) {
		throw new IllegalStateException(new SpecParseException(getErrorMessage(e, getTokenNames()), e.line, e.charPositionInLine));
	}
}

@members {
	/** The formulas of a spec file. */
	public static class SpecList extends Vector<InternalSpec> {
		public InternalSpec[] getArray() {
			return toArray(new InternalSpec[size()]);
		}
	}

	// Syntax errors are not recovered from: they leave spec() as a SpecParseException.
	protected Object recoverFromMismatchedToken(IntStream in, int ttype, BitSet follow) throws RecognitionException {
		throw new MismatchedTokenException(ttype, in);
	}
	public Object recoverFromMismatchedSet(IntStream in, RecognitionException e, BitSet follow) throws RecognitionException {
		throw e;
	}
	private SpecParseException syntax(RecognitionException e) {
		if (e instanceof SpecParseException)
			return (SpecParseException) e;
		Token t = input.LT(-1);
		if (e.token != null && e.token.getType() == Token.EOF && t != null) {
			// the end of the file may lie past its last line: report at the end of the last token
			e.line = t.getLine();
			e.charPositionInLine = t.getCharPositionInLine() + t.getText().length();
		}
		return new SpecParseException(getErrorMessage(e, getTokenNames()), e.line, e.charPositionInLine);
	}

	private static InternalSpec mark(InternalSpec s, Token a, Token b) {
		s.tstart = a;
		s.tend = b;
		return s;
	}

	/**
	 * s itself, or, for a propositional part (s null), the BDD of the source text from a to b.
	 * An unknown name in that text becomes a SpecParseException at its place in the file.
	 */
	private InternalSpec kid(InternalSpec s, Token a, Token b) throws SpecParseException {
		if (s != null)
			return s;
		String text = a.getInputStream().substring(((CommonToken) a).getStartIndex(), ((CommonToken) b).getStopIndex());
		try {
			return mark(new InternalSpecBDD(text, Env.evalExpression(text)), a, b);
		} catch (SMVParseException e) {
			SMVParsingInfo i = e.hasParseInfo() ? e.getParseInfo() : null;
			int row = (i == null) ? 1 : i.row_no, col = (i == null) ? 0 : i.column_no;
			String msg = (i == null) ? e.toString() : e.toString().substring(i.toString().length());
			throw new SpecParseException(msg.trim(), a.getLine() + row - 1,
					(row == 1) ? a.getCharPositionInLine() + col : col);
		}
	}

	/** The node of a unary operator from token a to b; null for "!" over a propositional part. */
	private InternalSpec un(String sym, Token a, Token b, InternalSpec s, Token cs, Token ce) throws SpecParseException {
		if (s == null && sym.equals("!"))
			return null;
		return mark(new InternalSpecExp(InternalOp.of(sym), kid(s, cs, ce)), a, b);
	}

	/** The node of a binary operator; null when it joins two propositional parts. */
	private InternalSpec bin(String sym, InternalSpec l, Token ls, Token le, InternalSpec r, Token rs, Token re)
			throws SpecParseException {
		if (l == null && r == null && !sym.equals("U"))
			return null;
		return mark(new InternalSpecExp(InternalOp.of(sym), kid(l, ls, le), kid(r, rs, re)), ls, re);
	}
}

@rulecatch {
	catch (RecognitionException re) {
		throw syntax(re);
	}
	catch (IllegalStateException lexical) {
		throw (SpecParseException) lexical.getCause();
	}
}

spec returns [SpecList ret]
@init { $ret = new SpecList(); }
	:	(f=formula ';'! { $ret.add(kid($f.s, $f.start, $f.stop)); })* EOF!
	;

formula returns [InternalSpec s]
	:	a=iff { $s = $a.s; }
		('->'^ b=formula { $s = bin("->", $a.s, $a.start, $a.stop, $b.s, $b.start, $b.stop); })?
	;

iff returns [InternalSpec s]
@init { Token last = null; }
	:	a=disj { $s = $a.s; last = $a.stop; }
		('<->'^ b=disj { $s = bin("<->", $s, $iff.start, last, $b.s, $b.start, $b.stop); last = $b.stop; })*
	;

disj returns [InternalSpec s]
@init { Token last = null; }
	:	a=conj { $s = $a.s; last = $a.stop; }
		('|'^ b=conj { $s = bin("|", $s, $disj.start, last, $b.s, $b.start, $b.stop); last = $b.stop; })*
	;

conj returns [InternalSpec s]
@init { Token last = null; }
	:	a=until { $s = $a.s; last = $a.stop; }
		('&'^ b=until { $s = bin("&", $s, $conj.start, last, $b.s, $b.start, $b.stop); last = $b.stop; })*
	;

until returns [InternalSpec s]
@init { Token last = null; }
	:	a=unary { $s = $a.s; last = $a.stop; }
		('U'^ b=unary { $s = bin("U", $s, $until.start, last, $b.s, $b.start, $b.stop); last = $b.stop; })*
	;

unary returns [InternalSpec s]
	:	op=('!'|'X'|'G'|'F')^ u=unary { $s = un($op.text, $op, $u.stop, $u.s, $u.start, $u.stop); }
	|	e=eq { $s = $e.s; }
	;

// = and != compare propositional parts only.
eq returns [InternalSpec s]
	:	p=primary { $s = $p.s; }
		(('='|'!=')^ q=primary {
			if ($p.s != null || $q.s != null)
				throw new SpecParseException("temporal operand of = or !=", $q.start.getLine(), $q.start.getCharPositionInLine());
		})?
	;

primary returns [InternalSpec s]
	:	'('! f=formula ')'! { $s = $f.s; }
	|	n='next'^ '('! f=formula r=')'! { if ($f.s != null) $s = un("X", $n, $r, $f.s, $f.start, $f.stop); }
	|	NAME | NUMBER | 'TRUE' | 'FALSE'
	;

NAME	:	('a'..'z'|'A'..'Z'|'_') ('a'..'z'|'A'..'Z'|'0'..'9'|'_'|'.')* ;
NUMBER	:	('0'..'9')+ ;
COMMENT	:	'--' ~('\n'|'\r')* { $channel = HIDDEN; } ;
WS	:	(' '|'\t'|'\r'|'\n')+ { $channel = HIDDEN; } ;
