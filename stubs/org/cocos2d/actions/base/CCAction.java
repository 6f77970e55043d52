// Stand-in for the cocos2d-android engine's CCAction, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/**
 * Something a node runs over time. CCNode.runAction calls startWithTarget, then the main loop
 * calls step(dt) each frame until isDone(). startWithTarget resets all state, so one action object
 * can be started again and again (one run at a time). update(t) sets the state at the fraction t
 * (0..1) of the action; composite actions drive their parts through it.
 */
public abstract class CCAction {
	/** The node running this action. */
	protected CCNode mTarget;

	protected CCAction() {
	}

	public CCNode getTarget() {
		return mTarget;
	}

	public abstract boolean isDone();

	public void startWithTarget(CCNode target) {
		mTarget = target;
	}

	public abstract void step(float dt);

	public void update(float t) {
	}
}
