// Stand-in for the cocos2d-android engine's CCScaleTo, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Scales the node to a scale over the duration. */
public class CCScaleTo extends CCIntervalAction {
	private final float mEnd;
	private float mStart;

	protected CCScaleTo(float duration, float scale) {
		super(duration);
		mEnd = scale;
	}

	public static CCScaleTo action(float duration, float scale) {
		return new CCScaleTo(duration, scale);
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mStart = target.getScale();
	}

	@Override
	public void update(float t) {
		mTarget.setScale(t >= 1 ? mEnd : mStart + (mEnd - mStart) * t);
	}
}
