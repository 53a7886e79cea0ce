/*
 * Computes a nested Z/Y/X fixpoint over the environment and system modules, records its iterates
 * in mem, and uses them as ranks to build an enumerated counter-strategy automaton. initializeGame
 * fills mem and returns the complement of the final z. calculateNewStrategy must run after it: it
 * ranks each initial state and explores depth-first. For each state, getSysStepsToEnvChoice rates
 * the environment moves with getBestKind, and calcResponses adds the chosen move's successors with
 * their new ranks.
 */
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
import com.github.javabdd.BDD;
import com.github.javabdd.BDDVarSet;

public class RabinGame extends AbstractTwoPlayersGame {
	/**
	 * Z entry n and X layer n are always added together, once per system-justice pass, so both
	 * indexes name the same pass; a state's rank is the first entry or iterate that contains it.
	 */
	public class RabinMemory {
		private Vector<BDD> zMem = new Vector<BDD>();
		// first dim is the Z rank, second dim is the env justice index,
		// third dim is the X iteration within that layer.
		private Vector<Vector<Vector<BDD>>> xMem = new Vector<Vector<Vector<BDD>>>();
		
		public int sizeZ() {
			return zMem.size();
		}
		
		public int sizeX(int cz, int k) {
			return xMem.get(cz).get(k).size();
		}
		
		public boolean addZ(BDD z) {
			return zMem.add(z);
		}
		
		public BDD getZ(int zi) {
			return zMem.get(zi);
		}
		
		public BDD getX(int zi, int cy, int xi) {
			return xMem.get(zi).get(cy).get(xi);
		}
		
		public void addXLayer(int width) {
			Vector<Vector<BDD>> layer = new Vector<Vector<BDD>>();
			for (int i = 0; i < width; i++) {
				layer.add(new Vector<BDD>());
			}
			xMem.add(layer);			
		}
		
		/**
		 * Empties each list of the newest layer; it is called at the start of every Y iteration,
		 * so only the X iterates of the final Y pass are kept.
		 */
		public void clearXLayer() {
			Vector<Vector<BDD>> layer = xMem.lastElement();
			
			for (int i = 0; i < layer.size(); i++) {
				layer.get(i).clear();
			}
		}
		
		public boolean addX(int k, BDD x) {
			return xMem.lastElement().get(k).add(x);
		}
		
		/**
		 * Returns the index of the first Z entry that meets s; entries only grow, so for a single
		 * full state this is the earliest entry containing it. A state in no entry raises a
		 * NullPointerException.
		 */
		public int getZRank(BDD s) {
			for (int i = 0; i < zMem.size(); i++) {
				if (!zMem.get(i).and(s).isZero()) {
					return i;
				}
			}
			throw new NullPointerException("the following state is not in the Z memery (is it winning for the environment?)" +
					'\n' + Env.toNiceSignleLineString(s));
		}
		
		public int getXRank(int zRank, int k, BDD s) {
			Vector<BDD> relevantMem = xMem.get(zRank).get(k);
			
			for (int i = 0; i < relevantMem.size(); i++) {
				if (!relevantMem.get(i).and(s).isZero()) {
					return i;
				}
			}
			throw new NullPointerException("the following state is not in the the X memery (something is wrong... )" +
					'\n' + Env.toNiceSignleLineString(s));
		}
	}
	
	private RabinMemory mem;
	
	public RabinGame(SMVModule env, SMVModule sys) throws AbstractGamesException {
		super(env, sys, RabinStrategyType.NON);
	}

	@Override
	public BDD initializeGame() {	
		mem = new RabinMemory(); 
		
		FixPoint<BDD> iterZ;
		
		BDD z = Env.FALSE();
		
		iterZ = new FixPoint<BDD>();
		
		// nested Z/Y/X fixpoint; every X iteration is recorded in mem for later ranking
		while (iterZ.advance(z)) {
			for (int j = 0; j < sys.justiceNum(); j++) {
				mem.addXLayer(env.justiceNum());
				
				BDD nextZ = controlStates(z);
				BDD notJj = sys.justiceAt(j).not();
				BDD y = Env.TRUE();
				
				FixPoint<BDD> iterY = new FixPoint<BDD>();
				while (iterY.advance(y)) {
					mem.clearXLayer();
					// States where the environment can force the next state into y while system
					// justice j does not hold.
					BDD nextYandNotJj = controlStates(y).and(notJj);
					y = Env.TRUE();
					for (int i = 0; i < env.justiceNum(); i++) {
						// Seed of the X fixpoint: states the environment can force into z, or
						// states satisfying environment justice i that can also be forced into y
						// while avoiding justice j.
						BDD pre = nextZ.or(env.justiceAt(i).and(nextYandNotJj));
						BDD x = Env.FALSE();
						FixPoint<BDD> iterX = new FixPoint<BDD>();
						while (iterX.advance(x)) {
							// X grows by states that avoid justice j and from which the
							// environment forces into the current x; each iterate is recorded, and
							// its position becomes the X rank used later.
							x = pre.or(notJj.and(controlStates(x)));
							mem.addX(i, x);
						}
						y = y.and(x);
					}
				}
				z = z.or(y);
				mem.addZ(z);

				// Early exit when z equals the entry at index sizeZ - justiceNum - 1, z one full
				// round of system justices earlier (index sizeZ - justiceNum is the entry just
				// added when there is one justice); the result is the complement of z.
				if (mem.sizeZ() > sys.justiceNum() && z.equals(mem.getZ(mem.sizeZ() - sys.justiceNum() - 1))) {
					return z.not();
				}
			}
		}
		return z.not();
	}
	
	/**
	 * Returns the states from which the environment has some next move, allowed by its
	 * transitions, such that every system reply allowed by the system transitions lands in to. The
	 * forAll over system primed variables covers all replies, and the exist over environment
	 * primed variables picks the move.
	 */
	private BDD controlStates(BDD to) {
		BDDVarSet sys_prime = sys.modulePrimeVars();
		BDDVarSet env_prime = env.modulePrimeVars();
		BDD exy = sys.trans().imp(Env.prime(to)).forAll(sys_prime);
		return env.trans().and(exy).exist(env_prime);
	}

	@Override
	protected EnumStrategyI calculateNewStrategy(AbstractStrategyType kind,
			BDD ini, BDD restricting_expr) throws AbstractGamesException {
		if (!(kind instanceof RabinStrategyType)) {
			return null;
		}
		
		Stack<EnumStateI> st_stack = new Stack<EnumStateI>(); 
		EnumStrategyI aut = EnumStrategyImpl.build_default_automata(kind, ini);
		
		BDD.BDDIterator iter = ini.iterator(this.allUnprime());
		while (iter.hasNext()) {
			BDD cand = iter.nextBDD();
			
			int iniZ = mem.getZRank(cand);
			// Every initial state starts on environment goal 0, so its X rank is taken from that
			// goal's iterates.
			int iniK = 0;
			int iniX = mem.getXRank(iniZ, iniK, cand);
			RabinRankInfo iniR = new RabinRankInfo(iniZ, iniK, iniX);
			
			st_stack.push(aut.getState(cand, iniR));
		}
		
		try {
			// Depth-first exploration: each popped state contributes the successor states that
			// getSysStepsToEnvChoice returns, and the loop ends when the stack empties.
			while (!st_stack.isEmpty()) {
				EnumStateI st = st_stack.pop();
				st_stack.addAll(this.getSysStepsToEnvChoice(aut, st, restricting_expr));
			}
		} catch (AbstractGamesException e) {
			System.err.println("failed generating counter strategy");
			throw e;
		}
		return aut;
	}
	
	private BDDVarSet envUnprime() {
		return env.moduleUnprimeVars();
	}
	
	private BDDVarSet allUnprime() {
		return sys.moduleUnprimeVars().union(env.moduleUnprimeVars());
	}
	
	/**
	 * Chooses one concrete environment move from state and returns the successor states added for
	 * it. A move whose system replies can reach player2_winning is skipped. Among the remaining
	 * moves, one rated stay_succ is used at once; otherwise the lowest rating wins. Throws when no
	 * move is usable or when calcResponses rejects the chosen move.
	 */
	private Vector<EnumStateI> getSysStepsToEnvChoice(EnumStrategyI aut, EnumStateI state,
			BDD mon_expr) throws AbstractGamesException {
		if (!(state.get_rank_info() instanceof RabinRankInfo)) {
			throw new GamesEvaluationException("cannot build rabin automata for" +
					"streett state");
		}
		
		// Ratings shared with getBestKind and calcResponses; a lower rating is preferred, and -1
		// marks a move that cannot be used.
		final int no_nxt_succ = -1;
		final int stay_succ = 1;
		final int dec_succ = 3;
		
		RabinRankInfo rri = (RabinRankInfo)state.get_rank_info();
		
		Vector<EnumStateI> ret = null;
		BDD envSuccs = env.succ(state.getData());
		BDD bestSuccs = Env.FALSE();
		// One above the highest rating, so it still holds this value only if no move was rated.
		int bestKind = dec_succ + 1;
		BDD.BDDIterator iter = envSuccs.iterator(this.envUnprime());
		while (iter.hasNext()) {
			BDD envSucc = (BDD)iter.next();
			BDD sysSuccs = sys.succ(state.getData()).and(envSucc);
			if (!sysSuccs.and(player2_winning).isZero()) {
				continue; // do not fix sys choice if it leads to env win.
			}
			else {
				sysSuccs = sysSuccs.and(mon_expr);
				int kind = this.getBestKind(state, rri, sysSuccs, mon_expr);
				if (kind == no_nxt_succ) {
					continue;
				}
				else if (kind == stay_succ) {
					return calcResponses(aut, state, rri, sysSuccs, kind, mon_expr);
				}
				else if (kind < bestKind) {
					bestKind = kind;
					bestSuccs = sysSuccs;
				}
			}
		}
		if (bestKind == dec_succ + 1) {
			throw new GamesEvaluationException("No environment successor found from state " + state.getData().toString()); 
		}
		ret = calcResponses(aut, state, rri, bestSuccs, bestKind, mon_expr); 
		if (ret == null) {
			throw new GamesEvaluationException("No environment successor found from state " + state.getData().toString());
		}
		
		return ret;
	}
	
	/**
	 * Rates one environment move by its system successors against the current rank. Successors
	 * with a lower Z rank leave the rating unchanged. A higher Z rank, or an X rank in the same
	 * row not below the current count, returns -1 at once. Otherwise the result is the largest of
	 * stay_succ (nothing stays in the row), first_dec_succ (stays in the row from count 0) and
	 * dec_succ (stays with a smaller X rank).
	 */
	private int getBestKind(EnumStateI state, RabinRankInfo rri, BDD succs, BDD monitoring_expr) {
		final int no_nxt_succ = -1;
		final int stay_succ = 1;
		final int first_dec_succ = 2;
		final int dec_succ = 3;
		
		int ret_kind = stay_succ;
		
		BDD.BDDIterator iter = succs.iterator(this.allUnprime());
		while (iter.hasNext()) {
			BDD cand = iter.nextBDD();
			if (cand.and(monitoring_expr).isZero()) {
				continue;
			}
			else {
				int nextZ = mem.getZRank(cand);
				
				if (nextZ > rri.get_row_count()) {
					return no_nxt_succ; // cannot stay and cannot deceleate.
				}
				else if (nextZ < rri.get_row_count()) {
					// advancing by row. advance environment goal in payment to move, and restart counter.
					continue;
				}
				else {
					// stays in same row.
					if (rri.get_env_goal_count() == 0) {
						if (ret_kind <= first_dec_succ) {
							ret_kind = first_dec_succ;
						}
						continue;
					} 
					else {
						int nextK = rri.get_env_goal();
						int nextX = mem.getXRank(nextZ, nextK, cand);
						// In the same row, the X rank for the same goal must strictly drop; for
						// example, from count 3 only ranks 0 to 2 are accepted.
						if (nextX >= rri.get_env_goal_count()) {
							return no_nxt_succ; // advances the goal count, cannot is not deceleating in this row...
						}
						ret_kind = dec_succ;
					}
				}
			}
				
			
		}
		return ret_kind;
	}
	
	/**
	 * Adds each monitored successor in succs to aut with its next rank and returns the states that
	 * addSuccessorState gave back, dropping nulls. Returns null when a successor breaks the
	 * rating: it moves to a higher Z row, stays in the row under stay_succ, stays with a nonzero
	 * count under first_dec_succ, or has an X rank not below the current count.
	 */
	private Vector<EnumStateI> calcResponses(EnumStrategyI aut, EnumStateI state,
			RabinRankInfo rri, BDD succs, int kind, BDD monitoring_expr
			 ) throws AbstractGamesException {

		final int stay_succ = 1;
		final int first_dec_succ = 2;
		
		RabinRankInfo nextR = null;
		EnumStateI newSt = null;

		
		Vector<EnumStateI> ret = new Vector<EnumStateI>();
		
		BDD.BDDIterator iter = succs.iterator(this.allUnprime());
		while (iter.hasNext()) {
			BDD cand = iter.nextBDD();
			if (cand.and(monitoring_expr).isZero()) {
				continue;
			}
			else {
				int nextZ = mem.getZRank(cand);
				
				if (nextZ > rri.get_row_count()) {
					// cannot stay here
					return null;
				}
				else if (nextZ < rri.get_row_count()) {
					//  not staying, advance by row
					int nextK = 0;
					int nextX = mem.getXRank(nextZ, nextK, cand);
					nextR = new RabinRankInfo(nextZ, nextK, nextX);
					newSt = aut.addSuccessorState(state, cand, nextR);
					if (newSt != null) {
						ret.add(newSt);
					}
					continue;
					// advancing by row. advance environment goal in payment to move,
					// and restart counter.
				}
				else {
					// stays in same row.
					if (kind <= stay_succ) {
						return null;
					}
					else if (rri.get_env_goal_count() == 0) {
						// At count 0 the goal moves to the next environment justice and wraps
						// around; for example, with 3 environment justices goal 2 becomes goal 0,
						// and the X rank is looked up for the new goal.
						int nextK = (rri.get_env_goal() + 1) % env.justiceNum();
						int nextX = mem.getXRank(nextZ, nextK, cand);
						nextR = new RabinRankInfo(nextZ, nextK, nextX);
						newSt = aut.addSuccessorState(state, cand, nextR);
						if (newSt != null) {
							ret.add(newSt);
						}						
						continue;
					} 
					else if (kind <= first_dec_succ) {
						return null;
					}
					else {
						int nextK = rri.get_env_goal();
						int nextX = mem.getXRank(nextZ, nextK, cand);
						if (nextX >= rri.get_env_goal_count()) {
							// advances the goal count, cannot is not deceleating in this row...
							return null;
						}
						nextR = new RabinRankInfo(nextZ, nextK, nextX);
						newSt = aut.addSuccessorState(state, cand, nextR);
						if (newSt != null) {
							ret.add(newSt);
						}
					}
				}
			}
				
			
		}		
		return ret;
	}

	/**
	 * Always adds title and BDD-term decorators, then either transition code for each non-null
	 * additive or plain successors, plus safety decorators for non-null safeties when
	 * print_safeties is set.
	 */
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
		}
		else {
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
