// Stand-in for the cocos2d-android engine's CCMoveBy, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/**
 * Moves the node by a distance over the duration. Moves made meanwhile by others (another move or
 * setPosition) are kept, so moves running at once add up; alone it ends exactly on start + delta.
 */
public class CCMoveBy extends CCIntervalAction {
	private final CGPoint mDelta;
	private CGPoint mStart;
	private CGPoint mLast;

	protected CCMoveBy(float duration, CGPoint delta) {
		super(duration);
		mDelta = CGPoint.ccp(delta.x, delta.y);
	}

	public static CCMoveBy action(float duration, CGPoint delta) {
		return new CCMoveBy(duration, delta);
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mStart = target.getPosition();
		mLast = target.getPosition();
	}

	@Override
	public void update(float t) {
		CGPoint now = mTarget.getPosition();
		mStart.x += now.x - mLast.x;
		mStart.y += now.y - mLast.y;
		mLast = CGPoint.ccp(mStart.x + mDelta.x * t, mStart.y + mDelta.y * t);
		mTarget.setPosition(mLast.x, mLast.y);
	}
}
