// Stand-in for the cocos2d-android engine's CCEaseExponentialIn, written for this project from the
// game's calls and the engine contract they are written against; it is neither the library's code
// nor recalled from it.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

/**
 * Runs an interval action with its progress starting slowly and speeding up exponentially
 * (2^(10(t-1)), scaled to run from exactly 0 to exactly 1); it ends exactly on the action's end
 * state.
 */
public class CCEaseExponentialIn extends CCEaseAction {
	private static final float FLOOR = (float) Math.pow(2, -10);

	protected CCEaseExponentialIn(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseExponentialIn action(CCIntervalAction action) {
		return new CCEaseExponentialIn(action);
	}

	@Override
	public void update(float t) {
		mInner.update(t >= 1 ? 1 : ((float) Math.pow(2, 10 * (t - 1)) - FLOOR) / (1 - FLOOR));
	}
}
