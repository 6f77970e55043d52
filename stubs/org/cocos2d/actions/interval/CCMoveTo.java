// Stand-in for the cocos2d-android engine's CCMoveTo, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Moves the node in a straight line from where it is at the start to a position. */
public class CCMoveTo extends CCIntervalAction {
	private final CGPoint mEnd;
	private CGPoint mStart;

	protected CCMoveTo(float duration, CGPoint position) {
		super(duration);
		mEnd = CGPoint.ccp(position.x, position.y);
	}

	public static CCMoveTo action(float duration, CGPoint position) {
		return new CCMoveTo(duration, position);
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mStart = target.getPosition();
	}

	@Override
	public void update(float t) {
		if (t >= 1)
			mTarget.setPosition(mEnd.x, mEnd.y);
		else
			mTarget.setPosition(mStart.x + (mEnd.x - mStart.x) * t, mStart.y + (mEnd.y - mStart.y) * t);
	}
}
