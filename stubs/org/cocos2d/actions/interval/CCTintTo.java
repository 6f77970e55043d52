// Stand-in for the cocos2d-android engine's CCTintTo, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCColorNode;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.ccColor3B;

/** Changes the colour of a CCSprite or CCLabelAtlas to a colour over the duration. */
public class CCTintTo extends CCIntervalAction {
	private final ccColor3B mEnd;
	private ccColor3B mStart;

	protected CCTintTo(float duration, ccColor3B color) {
		super(duration);
		mEnd = ccColor3B.ccc3(color.r, color.g, color.b);
	}

	public static CCTintTo action(float duration, ccColor3B color) {
		return new CCTintTo(duration, color);
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mStart = ((CCColorNode) target).getColor();
	}

	@Override
	public void update(float t) {
		ccColor3B c = t >= 1 ? mEnd : ccColor3B.ccc3(mStart.r + Math.round((mEnd.r - mStart.r) * t),
				mStart.g + Math.round((mEnd.g - mStart.g) * t), mStart.b + Math.round((mEnd.b - mStart.b) * t));
		((CCColorNode) mTarget).setColor(c);
	}
}
