// Part of the stand-in for the cocos2d-android engine, written for this project; it is neither the
// library's code nor recalled from it.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

/** Runs an inner interval action over the same duration; subclasses reshape its progress in update. */
public abstract class CCEaseAction extends CCIntervalAction {
	protected final CCIntervalAction mInner;

	protected CCEaseAction(CCIntervalAction action) {
		super(action.getDuration());
		mInner = action;
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mInner.startWithTarget(target);
	}
}
