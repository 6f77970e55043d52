// Stand-in for the cocos2d-android engine's CCInstantAction, written for this project from the
// game's calls and the engine contract they are written against; it is neither the library's code
// nor recalled from it.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** An action of no duration: its work is done by update(1), on its first step. */
public abstract class CCInstantAction extends CCFiniteTimeAction {
	private boolean mDone;

	protected CCInstantAction() {
		super(0);
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mDone = false;
	}

	@Override
	public boolean isDone() {
		return mDone;
	}

	@Override
	public void step(float dt) {
		mDone = true;
		update(1);
	}
}
