// Stand-in for the cocos2d-android engine's CCRepeatForever, written for this project from the
// game's calls and the engine contract they are written against; it is neither the library's code
// nor recalled from it.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

/** Runs an interval action again and again (restarting it each time), never done. */
public class CCRepeatForever extends CCAction {
	/** Slack for float sums of frame times (ticks are whole milliseconds apart). */
	private static final float EPSILON = 0.0001f;

	private final CCIntervalAction mInner;
	private float mElapsed;

	protected CCRepeatForever(CCIntervalAction action) {
		mInner = action;
	}

	public static CCRepeatForever action(CCIntervalAction action) {
		return new CCRepeatForever(action);
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mElapsed = 0;
		mInner.startWithTarget(target);
	}

	@Override
	public boolean isDone() {
		return false;
	}

	/** Time left over from a finished round carries into the next. */
	@Override
	public void step(float dt) {
		float d = mInner.getDuration();
		if (d <= 0) {
			mInner.update(1);
			mInner.startWithTarget(mTarget);
			return;
		}
		mElapsed += dt;
		while (mElapsed >= d - EPSILON) {
			mInner.update(1);
			mElapsed -= d;
			mInner.startWithTarget(mTarget);
		}
		mInner.update(Math.max(0, mElapsed / d));
	}
}
