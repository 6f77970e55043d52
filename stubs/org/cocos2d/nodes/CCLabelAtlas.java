// Stand-in for the cocos2d-android engine's CCLabelAtlas, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it. Nothing is drawn or read.
package org.cocos2d.nodes;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * A one-line label of fixed-size glyphs from a character map image: its content size is
 * (length x itemWidth, itemHeight); anchor (0.5, 0.5). The image itself is not read.
 */
public class CCLabelAtlas extends CCColorNode {
	private final int mItemWidth, mItemHeight;
	private String mString;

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
}
