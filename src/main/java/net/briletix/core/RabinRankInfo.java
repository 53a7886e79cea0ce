/*
 * Rank attached to a Rabin automaton state: the Z row, the current environment goal and the X rank
 * within that goal, compared field by field and rendered as display text.
 */
package net.briletix.core;

public class RabinRankInfo extends AbstractRankInfo {
	private int count_rows;
	private int env_goal;
	private int count_env_goal;
	
	public RabinRankInfo(int count_rows, int env_goal, int count_env_goal) {
		this.count_rows = count_rows;
		this.env_goal = env_goal;
		this.count_env_goal = count_env_goal;
	}
	@Override
	public String rankInfoString() {
		// With a RabinGame, the row index modulo the system justice count gives the justice j of
		// the pass that added that Z entry; for example, row 7 with 3 justices gives justice 1 and
		// rank id 4.
		if (ag == null || !(ag instanceof RabinGame)) {
			return "maximum " + count_rows + " ranks to switch";
		}
		else {
			int sys_just = count_rows % ag.getSysPlayer().justiceNum();
			
			// Falls back to the justice number when no descriptor exists for it.
			if (liveness == null || sys_just >= liveness.size() ||
					liveness.get(sys_just) == null) {
				
				return "avoide system's liveness number " + sys_just + ", rank id " + 
						(count_rows - ag.getSysPlayer().justiceNum());
				
			} else {
				if (!liveness.get(sys_just).hasDescription()) {
					return "avoide system's safeties (technical phase), rank id " + 
							(count_rows - ag.getSysPlayer().justiceNum());
				}
				return "avoide system's liveness " + 
							liveness.get(sys_just).get_short_description() + 
							", rank id " + (count_rows - ag.getSysPlayer().justiceNum());
			}
		}
	}

	@Override
	public boolean isSameRank(AbstractRankInfo other) {
		if (!(other instanceof RabinRankInfo)) {
			return false;
		}	
		RabinRankInfo rri = (RabinRankInfo)other;
		
		if ((this.env_goal == rri.env_goal) && (this.count_rows == rri.count_rows) &&
					(this.count_env_goal == rri.count_env_goal)) {
			return true;
		}
		return false;
	}

	public int get_row_count() {
		return this.count_rows;
	}
	
	public int get_env_goal() {
		return this.env_goal;
	}
	
	public int get_env_goal_count() {
		return this.count_env_goal;
	}
}
