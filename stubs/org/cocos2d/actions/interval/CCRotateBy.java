// Stand-in for the cocos2d-android engine's CCRotateBy, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Turns the node by an angle (degrees, clockwise) over the duration. */
public class CCRotateBy extends CCIntervalAction {
	private final float mAngle;
	private float mStart;

	protected CCRotateBy(float duration, float angle) {
		super(duration);
		mAngle = angle;
	}

	public static CCRotateBy action(float duration, float angle) {
		return new CCRotateBy(duration, angle);
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mStart = target.getRotation();
	}

	@Override
	public void update(float t) {
		mTarget.setRotation(mStart + mAngle * t);
	}
}
