package net.briletix.core;

import edu.wis.jtlv.env.Env;
import edu.wis.jtlv.env.module.SMVModule;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import net.briletix.core.parser.ParsingErrorInfo;
import net.briletix.core.strategy.EnumStrategyI;
import net.briletix.core.strategy.StrategyI;
import net.briletix.core.util.CoreUtil;
import com.github.javabdd.BDDFactory;

/**
 * This class represents a single compilation of an Env/Sys Synthesis operation.
 * That is, it represents one synthesis SESSION of a single artifact.
 */
public class AbstractCompilationUnit{

	/**The Game handler*/
	protected AbstractGameArbiter rg;
	/**
	 * Milliseconds spent in the last realizability or unrealizability check, including a run that
	 * threw.
	 */
	protected long realizability_time = 0;

	/**Automaton construction time*/
	protected long artifact_construction_time = 0;
	/**Automaton number of states*/
	protected int artifact_size=0;

	/**Decoration time (output + calculation of positive markers)*/
	protected long decoration_time = 0;
	/**Marking time (positive and negative code locators)*/
	protected long marking_time = 0;


	/**
	 * if the compilation unit completed and was successful, designates whether 
	 * the system is winning, or not winning.
	 * 
	 */
	private enum WinStatus {Win,Loss,Undef}
	/**
	 * This stays Undef until a check returns normally. A check that throws leaves it unchanged, so
	 * isSystemWinning and isSystemLoosing both return false.
	 */
	private WinStatus isSystemWinning = WinStatus.Undef;

	/**
	 * Construct a single compilation unit, and parse the specifications in it.
	 * All Java synthesis packages must have a constructor of this type.
	 *
	 * Same as the other constructor, but consider the specifications to be 'pure' : 
	 * i.e. there is no distinction between system guarantees and assumptions.
	 * In other words, the meaning is as if we swapped the behavior modules. 
	 *
	 * @param env the input test-bench module (environment) of this synthesis session
	 * @param sys the output test-bench module (system) of this synthesis session
	 * @throws AbstractGamesException 
	 */
	public AbstractCompilationUnit (SMVModule env, SMVModule sys) throws AbstractGamesException{
		// Both constructors without a pureGame argument pass true.
		this(env, sys, System.out, true);
	}

	/**
	 * Construct a single compilation unit, and set the print out stream for debug printings.
	 * Note : It parses the specification in it
	 * All Java synthesis packages must have a constructor of this type.
	 * 
	 * @param env the input test-bench module (environment) of this synthesis session
	 * @param sys the output test-bench module (system) of this synthesis session
	 * @param out a print stream for debug printing of this.
	 * @throws AbstractGamesException 
	 */
	public AbstractCompilationUnit (SMVModule env, SMVModule sys, OutputStream out) throws AbstractGamesException{
		this(env, sys, out, true);
	}

	/**
	 * Construct a single compilation unit, and parse the specifications in it.
	 * All Java synthesis packages must have a constructor of this type.
	 *
	 * Same as the other constructor, but consider the specifications to be 'pure' : 
	 * i.e. there is no distinction between system guarantees and assumptions.
	 * In other words, the meaning is as if we swapped the behavior modules. 
	 *
	 * @param env the input test-bench module (environment) of this synthesis session
	 * @param sys the output test-bench module (system) of this synthesis session
	 * @param pureGame whether to consider the game as pure
	 * @throws AbstractGamesException 
	 */
	public AbstractCompilationUnit (SMVModule env, SMVModule sys, boolean pureGame) throws AbstractGamesException{
		this(env, sys, System.out, pureGame);
	}

	/**
	 * Construct a single compilation unit, and set the print out stream for debug printings.
	 * Note : It parses the specification in it
	 * All Java synthesis packages must have a constructor of this type.
	 *
	 * Same as the other constructor, but consider the specifications to be 'pure' : 
	 * i.e. there is no distinction between system guarantees and assumptions.
	 * In other words, the meaning is as if we swapped the behavior modules. 
	 *
	 * @param env the input test-bench module (environment) of this synthesis session
	 * @param sys the output test-bench module (system) of this synthesis session
	 * @param out a print stream for debug printing of this.
	 * @param pureGame whether to consider the game as pure
	 * @throws AbstractGamesException 
	 */
	public AbstractCompilationUnit (SMVModule env, SMVModule sys, OutputStream out, boolean pureGame) throws AbstractGamesException{
		// Construction also evaluates all behaviors through initGameArbiter.
		this();
		this.initGameArbiter(env, sys, out, pureGame);
	}

	/**
	 * simple empty initializer
	 */
	protected AbstractCompilationUnit () {}

	private void initGameArbiter(SMVModule env, SMVModule sys, OutputStream out, boolean pureGame) throws AbstractGamesException{
		// An exception from evaluateBehaviors is printed and not rethrown, so the constructor
		// returns normally. Callers must inspect foundParsingError or getAllErrorInfos.
		rg = new AbstractGameArbiter(env, sys, out, pureGame);

		try {
			rg.evaluateBehaviors();
		} catch (AbstractGamesException e) {
			e.printStackTrace();
		}

	}

	/**
	 * whether there was a parsing error while reading the specification. 
	 * Some subtypes of the AbstractCompilationUnit may throw exptions instead
	 * @return whether there was a parsing error while reading the specification. 
	 * */
	public boolean foundParsingError () {return rg.foundParsingError(); }

	/**
	 * retrieve the specification parsing errors
	 * @return all error information that found in this compilation
	 * */
	public Vector<ParsingErrorInfo> getAllErrorInfos() {	return rg.getAllErrorInfos();	}

	/**
	 * Whether the system is winning according to Realizability check or not
	 * @return whether the system is winning
	 */
	public boolean isSystemWinning(){
		// Undef and Loss both yield false, so false here does not mean the system lost.
		if(this.isSystemWinning==WinStatus.Win) 
			return true;
		else
			return false;
	}

	/**
	 * Whether the system is not winning according to Realizability check or not
	 * @return whether the system is not winning
	 */
	public boolean isSystemLoosing(){
		// Undef and Win both yield false.
		if(this.isSystemWinning==WinStatus.Loss) 
			return true;
		else
			return false;
	}


	/**
	 * Do the Game-Play and check if the resulting game is solvable or not.
	 * 
	 * @return if the system is winning in this game (false also if the game-play failed)
	 */
	public boolean checkRealizability() {
		long time = System.currentTimeMillis() ;
		boolean ret;
		try {
			ret = rg.playReactiveGame();
			realizability_time = System.currentTimeMillis()-time;
			// In the reactive game, true means the system wins.
			isSystemWinning=(ret)?WinStatus.Win:WinStatus.Loss;
			return ret;
		} catch (AbstractGamesException e) {
			e.printStackTrace();
			realizability_time = System.currentTimeMillis()-time;
			return false;
		}
	}

	/* ==================================	 REACTIVE GAME AUTOMATA SYNTHESIS	 ==================================== */

	/**
	 * Do the Game-Play of reactive game, if system is winning this will print out the Moore Machine strategy.<br>
	 * A preceding call to {@link #checkRealizability()} must be called before.
	 * Note : that this process is the same regardless of the pipeline
	 * 
	 * @param out the output stream in which the Moore Machine is written in SMV format
	 * @param isToDecorate whether to evaluate the code markers of the resulting strategy
	 * @throws AbstractGamesException 
	 */
	public EnumStrategyI synthesizeTextAutomata (PrintStream out, boolean isToDecorate) throws AbstractGamesException {
		// The three timers below split the total elapsed time. Example: printout 120 ms with 80 ms
		// reported as construction, then 30 ms of marking, gives construction 80, decoration 40
		// and marking 30.
		long time = System.currentTimeMillis();
		EnumStrategyI res = rg.printoutReactGame(out);
		long runtime = System.currentTimeMillis()-time;
		if(isToDecorate)
			res.evalCodeMarkers();
		// This is only the time spent in evalCodeMarkers, so it is near zero when isToDecorate is
		// false.
		marking_time = System.currentTimeMillis()-time-runtime;
		artifact_construction_time = res.getConstructionTime();
		// The strategy's own construction time is subtracted, so decoration is printout time not
		// already counted as construction.
		decoration_time = runtime-artifact_construction_time;
		artifact_size = res.numOfStates();
		return res;
	}

	/**
	 * Do the Game-Play of reactive game, if system is winning the output WILL be returned as JAVA code.<br>
	 * A preceding call to {@link #checkRealizability()} must be called before.
	 * Note : that this process is the same regardless of the pipeline
	 * 
	 * @param out the {@link File} in which the Moore Machine is written (Java representation)
	 * @param isToDecorate whether to evaluate the code markers of the resulting strategy
	 * @throws IOException whether the file written successfully
	 * @throws AbstractGamesException 
	 */	
	public EnumStrategyI synthesizeJavaCodeAutomata (File out, boolean isToDecorate) throws IOException, AbstractGamesException{
		// The timing split matches synthesizeTextAutomata: marking is evalCodeMarkers alone, and
		// decoration is write time minus construction time.
		long time = System.currentTimeMillis();
		EnumStrategyI res = rg.writeReactGameCode(out);
		long runtime = System.currentTimeMillis()-time;
		if(isToDecorate)
			res.evalCodeMarkers();
		marking_time = System.currentTimeMillis()-time-runtime;
		artifact_construction_time = res.getConstructionTime();
		decoration_time = runtime-artifact_construction_time;
		artifact_size = res.numOfStates();
		return res;
	}

	/**
	 * Get the currently built enumerative improvisational player strategy
	 * @return the enumerative strategy for the reactive game of this artifact
	 * @throws AbstractGamesException 
	 */
	public StrategyI getEnumeratePlayoutStrategy() throws AbstractGamesException{
		return this.rg.getEnumeratePlayoutStrategy();
	}

	/* ==================================  	DEBUGGING GAME AUTOMATA SYNTHESIS	 ==================================== */


	/**
	 * Do the Game-Play of Rabin game and check whether the system is loosing.
	 *
	 * @return if the system is looseing in this game (false also if the game-play failed)
	 */
	public boolean checkUnRealizability() {
		long time = System.currentTimeMillis() ;
		boolean ret;
		try {
			ret = rg.playRabinGame();
			realizability_time = System.currentTimeMillis()-time;
			// The Rabin game answers the opposite question: true means the system loses, so the
			// mapping is inverted.
			isSystemWinning=(ret)?WinStatus.Loss:WinStatus.Win;
			return ret;
		} catch (AbstractGamesException e) {
			e.printStackTrace();
			realizability_time = System.currentTimeMillis()-time;
			return false;
		}
	}

	/**
	 * Do the Game-Play of debug game, if system is winning this will print out the Moore Machine strategy.<br>
	 * A preceding call to {@link #checkUnRealizability()} must be called before.
	 * Note : that this process is the same regardless of the pipeline
	 * 
	 * @param out the output stream in which the Moore Machine is written in SMV format
	 * @param isToDecorate whether to evaluate the code markers of the resulting strategy
	 * @throws AbstractGamesException 
	 */
	public EnumStrategyI debugInfoTextAutomata (PrintStream out, boolean isToDecorate) throws AbstractGamesException{
		// The timing split matches synthesizeTextAutomata.
		long time = System.currentTimeMillis();
		EnumStrategyI res = rg.printoutRabinGame(out);
		long runtime = System.currentTimeMillis()-time;
		if(isToDecorate)
			res.evalCodeMarkers();
		marking_time = System.currentTimeMillis()-time-runtime;
		artifact_construction_time = res.getConstructionTime();
		decoration_time = runtime-artifact_construction_time;
		artifact_size = res.numOfStates();
		return res;
	}

	/**
	 * Do the Game-Play of debug game, if system is winning the output WILL be returned as JAVA code.<br>
	 * A preceding call to {@link #checkUnRealizability()} must be called before.
	 * Note : that this process is the same regardless of the pipeline
	 * 
	 * @param out the {@link File} in which the Moore Machine is written (Java representation)
	 * @param isToDecorate whether to evaluate the code markers of the resulting strategy
	 * @throws IOException whether the file written successfully
	 * @throws AbstractGamesException 
	 */
	public EnumStrategyI debugInfoJavaCodeAutomata (File out, boolean isToDecorate) throws IOException, AbstractGamesException{
		// The timing split matches synthesizeTextAutomata.
		long time = System.currentTimeMillis();
		EnumStrategyI res =  rg.writeRabinGameCode(out);
		long runtime = System.currentTimeMillis()-time;
		if(isToDecorate)
			res.evalCodeMarkers();
		marking_time = System.currentTimeMillis()-time-runtime;
		artifact_construction_time = res.getConstructionTime();
		decoration_time = runtime-artifact_construction_time;
		artifact_size = res.numOfStates();
		return res;
	}

	/**
	 * Get the currently built enumerative improvisational player strategy
	 * @return the enumerative strategy for the debug game of this artifact
	 * @throws AbstractGamesException 
	 */
	public StrategyI getEnumerateDebugStrategy() throws AbstractGamesException{
		return this.rg.getEnumerateDebugStrategy();
	}

	/**
	 * Print all useful statistics information of this synthesis operations to a produced 
	 * string.
	 * @return a string of all statistics
	 */
	public String getStatistics() {
		String res = "";
		// These four do not overlap, since decoration already excludes construction and marking
		// excludes the printout.
		long overall = realizability_time +artifact_construction_time + decoration_time + marking_time;
		// The factory is reached through Env.TRUE(), the same one every BDD in the session belongs
		// to.
		BDDFactory bddf = Env.TRUE().getFactory();
		String NL = CoreUtil.NL;
		res += "====== Statistics ==============================" + NL;

		res += "==== Running time (in milliseconds)" + NL;
		res += "Realizability                     : " + realizability_time + NL;
		res += "Controller construction           : " + artifact_construction_time + NL;
		res += "Decoration (output + calc pos)    : " + decoration_time + NL;
		res += "Markers (calc pos + neg markers)  : " + marking_time + NL;
		res += "---------------------------------------" + NL;
		res += "Total running time                : " + overall + NL;

		res += "==== More info" + NL;
		// The state space is printed as an exponent. Example: a value of 12 reads 2^12, that is
		// 4096 states.
		res += "AspectLTL Spec state space        : 2^" + rg.getStateSpace() + NL;
		res += "Controller number of states       : " + artifact_size + NL;
		res += "BDD package                       : " + bddf.getVersion() + NL;
		res += "Number of nodes (peak)            : " + bddf.getNodeTableSize() + NL;
		res += "================================================" + NL;
		return res;
	}

	/**
	 * Get the input presentable string of this artifact
	 * @param data the data representing the input this presentable string representing
	 * @param with_assign_str whether to include the assignment string
	 * @param with_pure_monitors whether to include pure monitors
	 * @return the input string
	 */
	public String getInputStr(Object data, boolean with_assign_str, boolean with_pure_monitors) {
		return rg.getInputStr(data,with_assign_str,with_pure_monitors);
	}

	/**
	 * Get the output presentable string of this synthesis artifact
	 * @param data the data representing the output this presentable string representing
	 * @param with_assign_str whether to include the assignment string
	 * @param with_pure_monitors whether to include pure monitors
	 * @return the output string
	 */
	public String getOutputStr(Object data, boolean with_assign_str, boolean with_pure_monitors) {
		return rg.getOutputStr(data,with_assign_str,with_pure_monitors);
	}


}
