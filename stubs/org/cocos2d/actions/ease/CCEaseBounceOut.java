// Stand-in for the cocos2d-android engine's CCEaseBounceOut, written for this project from the
// game's calls and the engine contract they are written against; it is neither the library's code
// nor recalled from it.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

/**
 * Runs an interval action with its progress bounced at the end (it reaches the end, drops back a
 * little three times, and settles); it ends exactly on the action's end state.
 */
public class CCEaseBounceOut extends CCEaseAction {
	protected CCEaseBounceOut(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseBounceOut action(CCIntervalAction action) {
		return new CCEaseBounceOut(action);
	}

	@Override
	public void update(float t) {
		mInner.update(t >= 1 ? 1 : bounce(t));
	}

	/** Four parabolas of the same curvature: a rise to 1, then hops of 1/4, 1/16 and 1/64. */
	private static float bounce(float t) {
		final float k = 7.5625f, w = 2.75f;
		if (t < 1 / w)
			return k * t * t;
		if (t < 2 / w) {
			t -= 1.5f / w;
			return k * t * t + 0.75f;
		}
		if (t < 2.5f / w) {
			t -= 2.25f / w;
			return k * t * t + 0.9375f;
		}
		t -= 2.625f / w;
		return k * t * t + 0.984375f;
	}
}
