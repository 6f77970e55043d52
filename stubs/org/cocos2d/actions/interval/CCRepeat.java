// Stand-in for the cocos2d-android engine's CCRepeat, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs an action a number of times in a row, restarting it on the node each time. */
public class CCRepeat extends CCIntervalAction {
	private final CCFiniteTimeAction mInner;
	private final int mTimes;
	/** Rounds finished so far. */
	private int mCount;

	protected CCRepeat(CCFiniteTimeAction action, int times) {
		super(action.getDuration() * times);
		mInner = action;
		mTimes = times;
	}

	public static CCRepeat action(CCFiniteTimeAction action, int times) {
		return new CCRepeat(action, times);
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mCount = 0;
		mInner.startWithTarget(target);
	}

	@Override
	public void update(float t) {
		float d = mInner.getDuration();
		float now = t * getDuration();
		while (mCount < mTimes - 1 && now >= (mCount + 1) * d - EPSILON) {
			mInner.update(1);
			mCount++;
			mInner.startWithTarget(mTarget);
		}
		if (t >= 1 || d <= 0)
			mInner.update(1);
		else
			mInner.update(Math.min(1, Math.max(0, (now - mCount * d) / d)));
	}
}
