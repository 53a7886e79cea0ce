/* Stand-in for the missing BDD modelling library: an instance of an SMV module. */
package edu.wis.jtlv.env.module;

import edu.wis.jtlv.env.Env;

import java.util.Vector;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDVarSet;

/**
 * One instance of an SMV module, named by its path from main (main.env). Its initial condition
 * and transitions are its own AND those of its instances, and keep every variable in its range.
 */
public class SMVModule extends Module {
	/** The instances that step together with their parent. */
	public enum SyncStatus {
		SYNC
	}

	private String path;
	private Vector<ModuleVar> fields = new Vector<ModuleVar>();
	private Vector<SMVModule> instances = new Vector<SMVModule>();
	private Vector<BDD> justice = new Vector<BDD>();
	private BDD ini = Env.TRUE();
	private BDD trans = Env.TRUE();
	private BDD range = Env.TRUE();
	private boolean full_printing = false;

	public SMVModule(String path) {
		this.path = path;
	}

	public String getFullInstName() {
		return path;
	}

	/** Adds a variable with the given value names, and its primed twin. */
	public ModuleVar addVar(String name, String[] values) {
		ModuleVar v = Env.newVar(path + "." + name, values);
		fields.add(v);
		range = range.and(v.getDomain().domain()).and(v.twin().getDomain().domain());
		return v;
	}

	public void addInstance(SMVModule m) {
		instances.add(m);
	}

	/**
	 * @param name a name relative to this module, dotted into instances (env.req)
	 * @param primed whether to return the variable's primed twin
	 * @return the variable, or null when there is none
	 */
	public ModuleVar getVar(String name, boolean primed) {
		for (ModuleVar v : fields) {
			if (v.getPath().equals(path + "." + name)) {
				return primed ? v.twin() : v;
			}
		}
		int dot = name.indexOf('.');
		for (SMVModule m : instances) {
			if (dot > 0 && m.path.equals(path + "." + name.substring(0, dot))) {
				return m.getVar(name.substring(dot + 1), primed);
			}
		}
		return null;
	}

	/** @return this module's own variables, unprimed */
	public ModuleVar[] getAllFields() {
		return fields.toArray(new ModuleVar[0]);
	}

	public Vector<SMVModule> getAllInstances(SyncStatus status) {
		return instances;
	}

	public void setFullPrintingMode(boolean full) {
		this.full_printing = full;
	}

	public BDD initial() {
		BDD res = ini.and(range.exist(Env.globalPrimeVars()));
		for (SMVModule m : instances) {
			res = res.and(m.initial());
		}
		return res;
	}

	public void setInitial(BDD ini) {
		this.ini = ini;
	}

	public void conjunctInitial(BDD to_add) {
		this.ini = this.ini.and(to_add);
	}

	@Override
	public BDD trans() {
		BDD res = trans.and(range);
		for (SMVModule m : instances) {
			res = res.and(m.trans());
		}
		return res;
	}

	public void conjunctTrans(BDD to_add) {
		this.trans = this.trans.and(to_add);
	}

	public void disjunctTrans(BDD to_add) {
		this.trans = this.trans.or(to_add);
	}

	public int justiceNum() {
		return justice.size();
	}

	public BDD justiceAt(int i) {
		return justice.get(i);
	}

	public void addJustice(BDD j) {
		justice.add(j);
	}

	public BDDVarSet moduleUnprimeVars() {
		return vars(false);
	}

	public BDDVarSet modulePrimeVars() {
		return vars(true);
	}

	private BDDVarSet vars(boolean primed) {
		BDDVarSet res = Env.TRUE().getFactory().emptySet();
		for (ModuleVar v : fields) {
			res = res.union((primed ? v.twin() : v).getDomain().set());
		}
		for (SMVModule m : instances) {
			res = res.union(m.vars(primed));
		}
		return res;
	}

	/** @return the states that this module's transitions allow after the given states */
	public BDD succ(BDD from) {
		return Env.unprime(from.and(trans()).exist(Env.globalUnprimeVars()));
	}

	@Override
	public String toString() {
		String res = "MODULE " + path;
		if (full_printing) {
			for (ModuleVar v : fields) {
				res += " " + v.getPath() + ":" + String.join("|", v.getValues());
			}
		}
		return res;
	}
}
