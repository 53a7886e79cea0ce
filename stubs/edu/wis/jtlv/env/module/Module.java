/* Stand-in for the missing BDD modelling library: a module of a specification. */
package edu.wis.jtlv.env.module;

import com.github.javabdd.BDD;

/**
 * A module: a set of variables with its transition relation.
 */
public abstract class Module {
	public abstract BDD trans();
}
