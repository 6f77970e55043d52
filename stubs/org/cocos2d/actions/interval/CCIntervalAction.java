// Stand-in for the cocos2d-android engine's CCIntervalAction, written for this project from the
// game's calls and the engine contract they are written against; it is neither the library's code
// nor recalled from it.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/**
 * An action that runs over its duration: each step adds dt to the elapsed time and calls
 * update(elapsed / duration); once the duration has passed it calls update(1), so it ends exactly
 * on its end value (a 0-duration action ends on its first step).
 */
public abstract class CCIntervalAction extends CCFiniteTimeAction {
	/** Slack for float sums of frame times (ticks are whole milliseconds apart). */
	static final float EPSILON = 0.0001f;

	private float mElapsed;

	protected CCIntervalAction(float duration) {
		super(duration);
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mElapsed = 0;
	}

	@Override
	public boolean isDone() {
		return mElapsed >= getDuration() - EPSILON;
	}

	@Override
	public void step(float dt) {
		mElapsed += dt;
		update(isDone() ? 1 : mElapsed / getDuration());
	}
}
