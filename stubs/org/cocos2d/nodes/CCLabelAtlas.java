// Stand-in for the cocos2d-android engine's CCLabelAtlas, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it. Nothing is drawn or read.
package org.cocos2d.nodes;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * A one-line label of fixed-size glyphs from a character map image: its content size is
 * (length x itemWidth, itemHeight); anchor (0.5, 0.5). The image itself is not read.
 */
public class CCLabelAtlas extends CCNode {
	private final int mItemWidth, mItemHeight;
	private String mString;
	private ccColor3B mColor = ccColor3B.ccc3(255, 255, 255);
	private int mOpacity = 255;

	protected CCLabelAtlas(String string, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		mItemWidth = itemWidth;
		mItemHeight = itemHeight;
		setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		setString(string);
	}

	public static CCLabelAtlas label(String string, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		return new CCLabelAtlas(string, charMapFile, itemWidth, itemHeight, startChar);
	}

	public void setString(String string) {
		mString = string;
		setContentSize(CGSize.make(string.length() * mItemWidth, mItemHeight));
	}

	public String getString() {
		return mString;
	}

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
