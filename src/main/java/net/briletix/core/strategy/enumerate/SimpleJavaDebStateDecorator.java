package net.briletix.core.strategy.enumerate;

import edu.wis.jtlv.env.Env;

import java.io.PrintStream;

/**
 * Prints its state as a piece of a Java class body: a comment with the id, the initial mark and
 * the rank, then the assignment and the successors' ids as constants named after the id.
 */
public class SimpleJavaDebStateDecorator extends SimpleTextStateDecorator {

	public SimpleJavaDebStateDecorator() {
		super();
	}

	@Override
	public void midString(PrintStream out) {
		int id = getStateId();
		out.println("\t// state " + id + (isInitial() ? " (initial)" : "") + ": "
				+ get_rank_info().rankInfoString());
		out.println("\tpublic static final String STATE_" + id + " = \""
				+ Env.toNiceSignleLineString(getData()) + "\";");
		out.println("\tpublic static final int[] SUCCS_" + id + " = {" + idList(getSuccessors()) + "};");
	}
}
