/*
 * Rank for a reactive strategy state: it holds only a system justice index and describes it from a
 * shared liveness list.
 */
package net.briletix.core;

import java.util.Vector;

import net.briletix.core.parser.ParsingCodeLocator;

public class ReactiveRankInfo extends AbstractRankInfo {
	/**
	 * Static, so one setLivenessDescription call changes the text for every instance.
	 */
	private static Vector<ParsingCodeLocator> liveness = null; 

	public static void setLivenessDescription(Vector<ParsingCodeLocator> live) {
		liveness = live;
	}
	
	private int sys_just;
	public ReactiveRankInfo(int sys_just) {
		this.sys_just = sys_just;
	}
	
	@Override
	public String rankInfoString() {
		// Without a matching non-null descriptor the index itself is shown; a descriptor with no
		// description is shown as the safeties phase.
		if (liveness == null || sys_just >= liveness.size() ||
				liveness.get(sys_just) == null) {
			return "system liveness number " + sys_just;
		} else {
			if (!liveness.get(sys_just).hasDescription()) {
				return "system's safeties (technical phase)";
			}
			return "system's liveness " + liveness.get(sys_just).get_short_description();
		}
	}
	
	@Override
	public boolean isSameRank(AbstractRankInfo other) {
		if (!(other instanceof ReactiveRankInfo)) {
			return false;
		}	
		ReactiveRankInfo rsi = (ReactiveRankInfo)other; 
		if (this.sys_just == rsi.sys_just) {
			return true;
		}
		return false;
	}

	public int get_sys_just() {
		return this.sys_just;
	}

}
