// Stand-in for the cocos2d-android engine's CCFadeOut, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCColorNode;

/** Lowers the opacity of a CCSprite or CCLabelAtlas from 255 to 0 over the duration. */
public class CCFadeOut extends CCIntervalAction {
	protected CCFadeOut(float duration) {
		super(duration);
	}

	public static CCFadeOut action(float duration) {
		return new CCFadeOut(duration);
	}

	@Override
	public void update(float t) {
		int opacity = t >= 1 ? 0 : (int) (255 * (1 - t));
		((CCColorNode) mTarget).setOpacity(opacity);
	}
}
