// Stand-in for the cocos2d-android engine's CCRotateTo, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Turns the node the short way round to an angle (degrees); it ends exactly on that angle. */
public class CCRotateTo extends CCIntervalAction {
	private final float mEnd;
	private float mStart, mDiff;

	protected CCRotateTo(float duration, float angle) {
		super(duration);
		mEnd = angle;
	}

	public static CCRotateTo action(float duration, float angle) {
		return new CCRotateTo(duration, angle);
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mStart = target.getRotation();
		// the difference brought into -180..180
		mDiff = ((mEnd - mStart) % 360 + 540) % 360 - 180;
	}

	@Override
	public void update(float t) {
		mTarget.setRotation(t >= 1 ? mEnd : mStart + mDiff * t);
	}
}
