// Stand-in for the cocos2d-android engine's CCFadeIn, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCColorNode;

/** Raises the opacity of a CCSprite or CCLabelAtlas from 0 to 255 over the duration. */
public class CCFadeIn extends CCIntervalAction {
	protected CCFadeIn(float duration) {
		super(duration);
	}

	public static CCFadeIn action(float duration) {
		return new CCFadeIn(duration);
	}

	@Override
	public void update(float t) {
		int opacity = t >= 1 ? 255 : (int) (255 * t);
		((CCColorNode) mTarget).setOpacity(opacity);
	}
}
