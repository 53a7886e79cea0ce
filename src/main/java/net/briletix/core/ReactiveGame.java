package net.briletix.core;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.SMVModule;
import edu.wis.jtlv.lib.FixPoint;

import java.util.Stack;
import java.util.Vector;

import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.strategy.EnumStateI;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.strategy.enumerate.EnumStrategyImpl;
import net.briletix.core.strategy.enumerate.SimpleJavaDebStateDecorator;
import net.briletix.core.strategy.enumerate.SimpleTextAutomataDecorator;
import net.briletix.core.util.CoreUtil;
import com.github.javabdd.BDD;
import com.github.javabdd.BDDVarSet;

/**
 * The GR(1) game: the system wins when it visits each of its justices infinitely often, or the
 * environment fails one of its own. Solved by the nested fixpoint
 * Z = nu Z. AND_j mu Y. OR_i nu X. (Js_j and cpre(Z)) or cpre(Y) or (not Je_i and cpre(X));
 * the Y and X sets of the last Z pass rank the states of the strategy.
 */
public class ReactiveGame extends AbstractTwoPlayersGame {
	/** Per system justice j, the Y iterations, growing: rank r is the first r holding a state. */
	private Vector<Vector<BDD>> mY;
	/** Per system justice j and Y iteration r, the X fixpoint of each environment justice i. */
	private Vector<Vector<BDD[]>> mX;

	public ReactiveGame(SMVModule env, SMVModule sys) throws AbstractGamesException {
		super(env, sys, ReactiveStrategyType.ZYX);
	}

	@Override
	public BDD initializeGame() {
		BDD z = Env.TRUE();
		FixPoint<BDD> iterZ = new FixPoint<BDD>();
		while (iterZ.advance(z)) {
			// Only the pass that finds z unchanged is kept, so the memory ranks against the fixpoint.
			mY = new Vector<Vector<BDD>>();
			mX = new Vector<Vector<BDD[]>>();
			BDD nextZ = Env.TRUE();
			BDD reachZ = controlStates(z);
			for (int j = 0; j < sys.justiceNum(); j++) {
				Vector<BDD> ys = new Vector<BDD>();
				Vector<BDD[]> xs = new Vector<BDD[]>();
				BDD goal = sys.justiceAt(j).and(reachZ);
				BDD y = Env.FALSE();
				FixPoint<BDD> iterY = new FixPoint<BDD>();
				while (iterY.advance(y)) {
					BDD start = goal.or(controlStates(y));
					BDD[] xr = new BDD[env.justiceNum()];
					y = Env.FALSE();
					for (int i = 0; i < env.justiceNum(); i++) {
						// Staying out of env justice i forever is a win for the system too.
						BDD notJi = env.justiceAt(i).not();
						BDD x = Env.TRUE();
						FixPoint<BDD> iterX = new FixPoint<BDD>();
						while (iterX.advance(x)) {
							x = start.or(notJi.and(controlStates(x)));
						}
						xr[i] = x;
						y = y.or(x);
					}
					ys.add(y);
					xs.add(xr);
				}
				mY.add(ys);
				mX.add(xs);
				nextZ = nextZ.and(y);
			}
			z = nextZ;
		}
		return z;
	}

	/**
	 * States where for every env move allowed by env.trans some sys response allowed by
	 * sys.trans lands in to.
	 */
	private BDD controlStates(BDD to) {
		BDDVarSet sys_prime = sys.modulePrimeVars();
		BDDVarSet env_prime = env.modulePrimeVars();
		BDD exy = sys.trans().and(Env.prime(to)).exist(sys_prime);
		return env.trans().imp(exy).forAll(env_prime);
	}

	private BDDVarSet allUnprime() {
		return sys.moduleUnprimeVars().union(env.moduleUnprimeVars());
	}

	/** The first Y iteration of justice j holding s. */
	private int yRank(int j, BDD s) {
		int r = 0;
		while (mY.get(j).get(r).and(s).isZero()) {
			r++;
		}
		return r;
	}

	/**
	 * From every state one system response per environment move, tried in the order the kind's
	 * letters spell: Z (in Js_j, into z, next justice), Y (into the lower Y layer) and X (out of
	 * Je_i, staying in the X set of the state's least (r, i)).
	 */
	@Override
	protected EnumStrategyI calculateNewStrategy(AbstractStrategyType kind,
			BDD ini, BDD restricting_expr) throws AbstractGamesException {
		if (!(kind instanceof ReactiveStrategyType)) {
			return null;
		}
		String order = ((ReactiveStrategyType) kind).name();
		BDDVarSet all = allUnprime();
		Stack<EnumStateI> st_stack = new Stack<EnumStateI>();
		EnumStrategyI aut = EnumStrategyImpl.build_default_automata(kind, ini);

		BDD.BDDIterator iter = ini.iterator(all);
		while (iter.hasNext()) {
			st_stack.push(aut.getState(iter.nextBDD(), new ReactiveRankInfo(0)));
		}

		while (!st_stack.isEmpty()) {
			EnumStateI st = st_stack.pop();
			BDD p = st.getData();
			int j = ((ReactiveRankInfo) st.get_rank_info()).get_sys_just();
			int r = yRank(j, p);
			int i = 0;
			while (mX.get(j).get(r)[i].and(p).isZero()) {
				i++;
			}
			BDD sysSuccs = sys.succ(p).and(restricting_expr);
			BDD.BDDIterator envIter = env.succ(p).iterator(env.moduleUnprimeVars());
			while (envIter.hasNext()) {
				BDD cands = sysSuccs.and(envIter.nextBDD());
				BDD to = Env.FALSE();
				int nextJ = j;
				for (int m = 0; m < order.length() && to.isZero(); m++) {
					char move = order.charAt(m);
					if (move == 'Z' && !p.and(sys.justiceAt(j)).isZero()) {
						to = cands.and(player2_winning);
						nextJ = (j + 1) % sys.justiceNum();
					} else if (move == 'Y' && r > 0) {
						to = cands.and(mY.get(j).get(r - 1));
						nextJ = j;
					} else if (move == 'X' && p.and(env.justiceAt(i)).isZero()) {
						to = cands.and(mX.get(j).get(r)[i]);
						nextJ = j;
					}
				}
				if (to.isZero()) {
					throw new GamesEvaluationException("No system response found from state " +
							Env.toNiceSignleLineString(p));
				}
				EnumStateI newSt = aut.addSuccessorState(st, CoreUtil.satOne(to, all),
						new ReactiveRankInfo(nextJ));
				if (newSt != null) {
					st_stack.push(newSt);
				}
			}
		}
		return aut;
	}

	@Override
	public void textualDecoration(SimpleTextAutomataDecorator aut, BDD ini,
			BDD monitoring_expr, Vector<ParsingCodeLocator> additives,
			Vector<ParsingCodeLocator> safeties) {
		aut.addTextStateTitleDecorator();
		aut.addTextStateBDDTermDecorator();
		if (this.print_transitions_code) {
			for (ParsingCodeLocator add : additives) {
				if (add != null) {
					aut.addTextStateTransDecorator(add, show_description);
				}
			}
		} else {
			aut.addTextStateSuccDecorator();
		}
		if (this.print_safeties) {
			for (ParsingCodeLocator safe : safeties) {
				if (safe != null) {
					aut.addTextStateSafetyDecorator(safe, monitoring_expr, show_description);
				}
			}
		}
	}

	@Override
	protected EnumStateI javaDecorator() {
		return new SimpleJavaDebStateDecorator();
	}
}
