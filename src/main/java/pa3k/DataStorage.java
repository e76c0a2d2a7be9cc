package pa3k;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hit, miss and possible-hit lists by opponent. Robocode makes a new robot object every round,
 * while static fields stay for the whole battle: these lists carry what was learned from one round
 * to the next.
 */
public class DataStorage {

	/**
	 * Static, so the lists outlive each round's robot object and are shared by every Opponent and
	 * test in the same JVM.
	 */
	private static final HashMap<String, AbstractList<BulletTracking>> lists = new HashMap<String, AbstractList<BulletTracking>>();

	/**
	 * @return The list of this kind for this opponent, created on the first request
	 */
	private static AbstractList<BulletTracking> get(String kind, String opponentName) {
		// The key joins kind and name with a space, so each kind keeps its own list per opponent;
		// renaming a kind string starts an empty list.
		String key = kind + " " + opponentName;
		AbstractList<BulletTracking> list = lists.get(key);
		if (list == null) {
			list = new ArrayList<BulletTracking>();
			// Callers add to the returned list itself, so later calls see the same instance.
			lists.put(key, list);
		}
		return list;
	}

	public static AbstractList<BulletTracking> getOutgoingHits(String opponentName) {
		return get("outgoing hits", opponentName);
	}

	public static AbstractList<BulletTracking> getOutgoingMisses(String opponentName) {
		return get("outgoing misses", opponentName);
	}

	public static AbstractList<BulletTracking> getOutgoingPossibleHits(String opponentName) {
		return get("outgoing possible hits", opponentName);
	}

	public static AbstractList<BulletTracking> getIncommingHits(String opponentName) {
		return get("incomming hits", opponentName);
	}

	public static AbstractList<BulletTracking> getIncommingMisses(String opponentName) {
		return get("incomming misses", opponentName);
	}

	public static AbstractList<BulletTracking> getIncommingPossibleHits(String opponentName) {
		return get("incomming possible hits", opponentName);
	}
}
