/* Stand-in for the missing BDD modelling library: a module's variable. */
package edu.wis.jtlv.env.module;

import java.math.BigInteger;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDDomain;

/**
 * A variable as a BDD domain; value i of the domain stands for the i-th value name. Each variable
 * has a primed twin for its next value.
 */
public class ModuleVar {
	private String path;
	private BDDDomain domain;
	private String[] values;
	private ModuleVar twin;

	public ModuleVar(String path, BDDDomain domain, String[] values, ModuleVar twin) {
		this.path = path;
		this.domain = domain;
		this.values = values;
		this.twin = twin;
		if (twin != null) {
			twin.twin = this;
		}
	}

	public BDDDomain getDomain() {
		return domain;
	}

	/** @return the full name, such as main.env.req, with a ' for a primed variable */
	public String getPath() {
		return path;
	}

	public String[] getValues() {
		return values;
	}

	/** @return the primed twin of an unprimed variable, or the other way round */
	public ModuleVar twin() {
		return twin;
	}

	/** @return the name of this variable's value in the cube */
	public String valueOf(BDD cube) {
		BigInteger i = cube.scanVar(domain);
		if (i == null || i.signum() < 0) {
			return "?";
		}
		return i.intValue() < values.length ? values[i.intValue()] : i.toString();
	}
}
