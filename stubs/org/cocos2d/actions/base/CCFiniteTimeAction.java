// Stand-in for the cocos2d-android engine's CCFiniteTimeAction, written for this project from the
// game's calls and the engine contract they are written against; it is neither the library's code
// nor recalled from it.
package org.cocos2d.actions.base;

/** An action with a fixed duration in seconds (0 for instant actions). */
public abstract class CCFiniteTimeAction extends CCAction {
	private final float mDuration;

	protected CCFiniteTimeAction(float duration) {
		mDuration = duration;
	}

	public float getDuration() {
		return mDuration;
	}
}
