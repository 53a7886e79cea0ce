/*
 * Loads an SMV model and builds two formulas over the Boolean variables a, b, c and d as BDDs. It
 * then prints, for each direction, the BDD stating that one formula implies the other.
 */
import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.SMVModule;

import java.io.IOException;

import com.github.javabdd.BDD;

public class GRvsG1check {

	public static void main(String[] args) throws IOException {
		Env.loadModule("./tc/tmp/tmp.smv");
		SMVModule main = (SMVModule) Env.getModule("main");
		BDD a = main.getVar("a", false).getDomain().ithVar(1);
		BDD b = main.getVar("b", false).getDomain().ithVar(1);
		BDD c = main.getVar("c", false).getDomain().ithVar(1);
		BDD d = main.getVar("d", false).getDomain().ithVar(1);
		
		BDD gk = (a.imp(b)).and(c.imp(d));
		BDD g1 = a.and(c).imp(b.and(d));
		
		// This BDD is constant true, since a and c together force b and d under gk.
		BDD gk_contains_g1 = gk.not().or(g1);
		// This is not constant true: a=1, b=0, c=0 satisfies g1 but falsifies gk.
		BDD g1_contains_gk = g1.not().or(gk);
		
		System.out.println("================================");
		System.out.println ("gk_implies_g1");
		System.out.println (gk_contains_g1);
		
		System.out.println("================================");
		System.out.println ("g1_implies_gk");
		System.out.println (g1_contains_gk);
	}
}
