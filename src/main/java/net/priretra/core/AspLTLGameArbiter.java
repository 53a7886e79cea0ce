package net.priretra.core;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.core.spec.InternalSpec;
import edu.wis.jtlv.env.module.SMVModule;
import edu.wis.jtlv.env.spec.Spec;
import edu.wis.jtlv.env.spec.SpecBDD;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.briletix.core.AbstractGameArbiter;
import net.briletix.core.AbstractGamesException;
import net.briletix.core.parser.ParsingCodeLocator;
import net.briletix.core.parser.SpecificationParser;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.util.CoreUtil;
import com.github.javabdd.BDD;

/**
 * Handles the {@link AspLTLCompilationUnit}-ASPELL translation,
 * and keeps track on all interesting information while building
 * the specification : code locators and internal specifications.
 */
public class AspLTLGameArbiter extends AbstractGameArbiter {
	
	/**for each environment behavior specification, store the file it was loaded from
	 * (null if it was added directly)*/
	private Vector<File> envSpecFile = new Vector<File>();

	/**for each system behavior specification, store the file it was loaded from
	 * (null if it was added directly)*/
	private Vector<File> sysSpecFile = new Vector<File>();
	/**store all session's specification safety disjuncts*/
	private Vector<BDD> allDisjuncts = new Vector<BDD>();
	/**store all session's specification additive code-locators*/
	private Vector<ParsingCodeLocator> additives = new Vector<ParsingCodeLocator>();
	/**store all session's specification safety code-locators*/
	private Vector<ParsingCodeLocator> safeties = new Vector<ParsingCodeLocator>();
	/**store all session's specification liveness code-locators*/
	private Vector<ParsingCodeLocator> liveness = new Vector<ParsingCodeLocator>();
	/**maps each loaded {@link Spec} to its internal specification*/
	private Map<Spec,InternalSpec> spec2internal = new HashMap<Spec, InternalSpec>();
	
	
	/**
	 * Translate an ASPELL into a game arbiter
	 * @param base_name the base smv file name
	 * @param base_file the base smv file
	 * @param stream a print stream for debug printing of this.
	 * @param  pureGame whether to consider the game as pure
	 */
	public AspLTLGameArbiter (String base_name, File base_file,
										OutputStream stream,boolean pureGame) {
		// The listener source is set before every load, here and for each spec file, so that it
		// names the file currently being read.
		super(stream, pureGame);
		this.setListenerTemporarySource(base_file);
		try {
			Env.loadModule(base_file.getAbsolutePath());
			// The base file must declare instances named env and base under main.
			env = (SMVModule) Env.getModule("main.env");
			sys = (SMVModule) Env.getModule("main.base");
			
			env.setFullPrintingMode(true);sys.setFullPrintingMode(true);
			/*the environment starts anywhere and may take any transition*/
			env.setInitial(Env.TRUE());
			{
				env.disjunctTrans(Env.TRUE());
				/*make sure the environment has at least one justice*/
				if(env.justiceNum()==0){
					env.addJustice(Env.TRUE());
				}
			}
			/*register the base module's transitions as the first additive code locator*/
			this.additives.add(new ParsingCodeLocator(sys, env, base_name, sys.trans()));
			
		} catch (Exception e) {
			Env.doError(e, e.toString());

		} 
	}
	
	/**
	 * Add an environment behavior specification, that eventually will be attempted to minimize
	 * in parsing, and stored for code location purposes
	 * 
	 * @param spc the specification to add as an environment condition
	 * @param loc it's original env ecpect location
	 */
	public void addEnvironmentBehavior(Spec spc,File loc) {
		super.addEnvironmentBehavior(spc);
		// One location entry per added spec, in the same order, with null for a spec added
		// directly.
		envSpecFile.add(loc);
	}
	/**
	 * Routing through the two-argument form keeps envSpecFile in step with the specs added.
	 */
	@Override public void addEnvironmentBehavior(Spec spc) { addEnvironmentBehavior(spc, null);}
	
	/**
	 * add an environment behavior specification file, that eventually will be attempted
	 * to minimize in parsing, and stored for code location purposes
	 * @param env_spec_files the environment specification files to add
	 */
	public void addEnvironmentBehaviorAspects(File[] env_spec_files) {
		// Once any parsing error is recorded, no further files are read.
		if(foundParsingError()) return;
		for (int i = 0; i < env_spec_files.length; i++) {
			this.setListenerTemporarySource(env_spec_files[i]);
			Spec[] spcs, conjuncts;
			try {
				spcs = CoreUtil.loadSpecFile(env_spec_files[i].getAbsolutePath()
																	, spec2internal);
				
				// A file that fails to parse stops the remaining files as well, without an
				// exception.
				if(foundParsingError()) return;
				for (int j = 0; j < spcs.length ; j++) {
					// A CTL SpecBDD is a transition constraint, and only the system side accepts
					// those, as additives. Throwing here sends the message through Env.doError and
					// stops all remaining files.
					if(spcs[j].isCTLSpec() && spcs[j] instanceof SpecBDD)
						throw new Exception("the environment cannot have a transition "+
														"(yet...)");
					// Each spec is split into conjuncts, and each conjunct becomes its own
					// behavior tagged with the same file.
					conjuncts = SpecificationParser.parseConjuncts(spcs[j]);
					for (int k = 0; k < conjuncts.length; k++) 
						addEnvironmentBehavior(conjuncts[k],env_spec_files[i]);
				}
			} catch (Exception e) {
				Env.doError(e, e.toString());
				return;
			}
		}
	}
	
	/**
	 * Add a system behavior specification, that eventually will be attempted to minimize
	 * parsing, and stored for code location purposes
	 * @param spc the specification to add as a system behavior
	 * @param loc it's original sys ecpect location
	 */
	public void addSystemBehavior(Spec spc, File loc) { 
		// evaluateBehaviors reads sysSpecFile.get(i) together with sysSpec.get(i) and res[i].
		// Every system spec must therefore add exactly one entry here, in the same order.
		super.addSystemBehavior(spc);
		sysSpecFile.add(loc);
		
	}
	@Override public void addSystemBehavior(Spec spc) { addSystemBehavior(spc, null); }
	
	/**
	 * add a system behavior specification file. Eventually will be attempted to minimize
	 * in parsing, and stored for code location purposes
	 * @param sys_spec_files the system specification files to add
	 */
	public void addSystemBehaviorAspects(File[] sys_spec_files) {
		if(foundParsingError()) return;
		for (int i = 0; i < sys_spec_files.length; i++) {
			this.setListenerTemporarySource(sys_spec_files[i]);
			Spec[] spcs, conjuncts;
			try {
				spcs = CoreUtil.loadSpecFile(sys_spec_files[i].getAbsolutePath()
																	,spec2internal);
				
				if(foundParsingError()) return;
				for (int j = 0; j < spcs.length ; j++) {
					// Additives are not behaviors and get no sysSpecFile entry. Their BDD is only
					// ORed into the system transitions in evaluateBehaviors.
					if(spcs[j].isCTLSpec() && spcs[j] instanceof SpecBDD){
						/*then it is an additive!!!!
						 * system can add!
						 */
						BDD additive = ((SpecBDD)spcs[j]).getVal();
						allDisjuncts .add(additive);
						this.additives.add(new ParsingCodeLocator(sys,env,
												sys_spec_files[i],
												spec2internal.get(spcs[j]),additive));
					}else{
						conjuncts = SpecificationParser.parseConjuncts(spcs[j]);
						for (int k = 0; k < conjuncts.length; k++) 
							addSystemBehavior(conjuncts[k],sys_spec_files[i]);
					}
				}
			} catch (Exception e) {
				Env.doError(e, e.toString());
				return;
			}
		}
	}
	
	@Override
	public SpecificationParser.BehaviorInfo[] evaluateBehaviors() throws AbstractGamesException {
		// The environment is evaluated first. The additives are then disjuncted into sys and all
		// its synchronous instances before the snapshot below, so the snapshot includes them.
		super.evaluateEnvironmentBehavior();
		for (int i = 0; i < allDisjuncts.size(); i++)
			disjunctRec(sys, allDisjuncts.get(i));
		// The snapshot is taken before evaluateSystemBehavior. Each safety locator is then the
		// snapshot AND NOT the safety: the transitions allowed so far that this safety forbids.
		BDD trans_before_behavior = sys.trans() ;
		SpecificationParser.BehaviorInfo[] res = super.evaluateSystemBehavior();
		/*now calculate the BDDs of safeties*/
		for (int i = 0; i < res.length; i++) {
			// A null result is skipped, but i still indexes sysSpecFile and sysSpec, so the three
			// lists stay aligned.
			if(res[i]== null) continue;
			if(res[i].isLive())
				liveness.add(new ParsingCodeLocator(sys, env,
						sysSpecFile.get(i),spec2internal.get(super.sysSpec.get(i)), null));
			else if(res[i].isSafety())
				safeties.add(new ParsingCodeLocator(sys, env, 
						sysSpecFile.get(i),spec2internal.get(super.sysSpec.get(i))
						, trans_before_behavior.and(res[i].getSafety().not())));
		}
		/*add live codelocator which is unavailable (for special liveness)*/
		while (liveness.size() < sys.justiceNum())
			liveness.add( new ParsingCodeLocator(sys, env, "unavailable", Env.TRUE()));
		
		return res;
	}

	/**
	 * This ORs dis into the transitions of m and, recursively, of every synchronous instance under
	 * it.
	 */
	private static void disjunctRec (SMVModule m, BDD dis) {
		m.disjunctTrans(dis);
		for (SMVModule subm : m.getAllInstances(SMVModule.SyncStatus.SYNC))
			disjunctRec(subm, dis);
	}

	@Override
	public EnumStrategyI printoutReactGame(PrintStream out)
													throws AbstractGamesException {
		// safeties and liveness are filled only by evaluateBehaviors. Before that call, only the
		// base additive is passed.
		return super.printoutReactGame(out, additives, safeties, liveness);
	}
	@Override
	public EnumStrategyI printoutRabinGame(PrintStream out)
													throws AbstractGamesException {
		return super.printoutRabinGame(out, additives, safeties, liveness);
	}
	
	
}
