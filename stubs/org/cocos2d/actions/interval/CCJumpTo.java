// Stand-in for the cocos2d-android engine's CCJumpTo, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/**
 * Moves the node to a position in a number of parabolic hops of the given height above the
 * straight line; it ends exactly on the position.
 */
public class CCJumpTo extends CCIntervalAction {
	private final CGPoint mEnd;
	private final float mHeight;
	private final int mJumps;
	private CGPoint mStart;

	protected CCJumpTo(float duration, CGPoint position, float height, int jumps) {
		super(duration);
		mEnd = CGPoint.ccp(position.x, position.y);
		mHeight = height;
		mJumps = jumps;
	}

	public static CCJumpTo action(float duration, CGPoint position, float height, int jumps) {
		return new CCJumpTo(duration, position, height, jumps);
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mStart = target.getPosition();
	}

	@Override
	public void update(float t) {
		if (t >= 1) {
			mTarget.setPosition(mEnd.x, mEnd.y);
			return;
		}
		float hop = (t * mJumps) % 1f;
		mTarget.setPosition(mStart.x + (mEnd.x - mStart.x) * t,
				mStart.y + (mEnd.y - mStart.y) * t + mHeight * 4 * hop * (1 - hop));
	}
}
