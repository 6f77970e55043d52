// Stand-in for the cocos2d-android engine's CCDelayTime, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.interval;

/** Does nothing for its duration (used in sequences). */
public class CCDelayTime extends CCIntervalAction {
	protected CCDelayTime(float duration) {
		super(duration);
	}

	public static CCDelayTime action(float duration) {
		return new CCDelayTime(duration);
	}
}
