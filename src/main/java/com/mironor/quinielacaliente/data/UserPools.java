/*
 * Holds a user's match pools and answers lookups over them, either every pool of one matchday or
 * the single pool of one match.
 */
package com.mironor.quinielacaliente.data;

import java.util.ArrayList;

public class UserPools {

	public static final String DEFAULT_POOLS = "{\"pools\":[]}";

	private ArrayList<MatchPool> pools;

	public ArrayList<MatchPool> getPools() {
		return pools;
	}

	public void setPools(ArrayList<MatchPool> pools) {
		this.pools = pools;
	}

	/**
	 * Always returns a MatchdayPool with a non-null list, which is empty when pools is unset or no
	 * pool has this matchday.
	 */
	public MatchdayPool getMatchdayPools(int matchdayID) {
		MatchdayPool matchdayPool = new MatchdayPool();
		matchdayPool.setPools(new ArrayList<MatchPool>());
		if (pools != null) {
			for (MatchPool matchPool : pools) {
				if (matchPool.getMatchdayID() == matchdayID) {
					matchdayPool.getPools().add(matchPool);
				}
			}
		}
		return matchdayPool;
	}

	/**
	 * Returns the first pool with this match ID, or null when none has it; pools must be set
	 * first.
	 */
	public MatchPool getMatchPool(int matchID) {
		MatchPool matchPool = null;
		for (MatchPool current : pools) {
			if (current.getmID() == matchID) {
				matchPool = current;
				break;
			}
		}
		return matchPool;
	}
}
