// Part of the stand-in for the cocos2d-android engine, written for this project; it is neither the
// library's code nor recalled from it. Nothing is drawn.
package org.cocos2d.nodes;

import org.cocos2d.types.ccColor3B;

/** The colour and opacity (0..255) that CCSprite and CCLabelAtlas share, for tints and fades. */
public class CCColorNode extends CCNode {
	private ccColor3B mColor = ccColor3B.ccc3(255, 255, 255);
	private int mOpacity = 255;

	public void setColor(ccColor3B color) {
		mColor = ccColor3B.ccc3(color.r, color.g, color.b);
	}

	public ccColor3B getColor() {
		return ccColor3B.ccc3(mColor.r, mColor.g, mColor.b);
	}

	public void setOpacity(int opacity) {
		mOpacity = opacity;
	}

	public int getOpacity() {
		return mOpacity;
	}
}
