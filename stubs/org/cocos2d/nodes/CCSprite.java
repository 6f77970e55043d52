// Stand-in for the cocos2d-android engine's CCSprite, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it. Nothing is drawn.
package org.cocos2d.nodes;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/** An image node: its content size is the pixel size of assets/&lt;assetPath&gt;; anchor (0.5, 0.5). */
public class CCSprite extends CCNode {
	private ccColor3B mColor = ccColor3B.ccc3(255, 255, 255);
	private int mOpacity = 255;

	public static CCSprite sprite(String assetPath) {
		return new CCSprite(assetPath);
	}

	public CCSprite(String assetPath) {
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(assetPath);
		setContentSize(CGSize.make(texture.getWidth(), texture.getHeight()));
		setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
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
