package net.briletix.core.strategy;

import java.util.Vector;

import net.briletix.core.AbstractRankInfo;
import net.briletix.core.parser.CodeMarker;
import com.github.javabdd.BDD;

/**
 * A state of an enumerated strategy: one assignment to all the game's variables, with a rank.
 */
public interface EnumStateI extends StateI {
	@Override
	public BDD getData();

	@Override
	public Vector<EnumStateI> getSuccessors();

	public AbstractRankInfo get_rank_info();

	public boolean isInitial();

	public boolean addSuccessor(EnumStateI to);

	/** @return a new vector of this state's markers, which the caller may add to. */
	public Vector<CodeMarker> getCodeMarkers();
}
