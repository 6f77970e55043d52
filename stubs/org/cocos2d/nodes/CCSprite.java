// Stand-in for the cocos2d-android engine's CCSprite, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it. Nothing is drawn.
package org.cocos2d.nodes;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/** An image node: its content size is the pixel size of assets/&lt;assetPath&gt;; anchor (0.5, 0.5). */
public class CCSprite extends CCColorNode {
	public static CCSprite sprite(String assetPath) {
		return new CCSprite(assetPath);
	}

	public CCSprite(String assetPath) {
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(assetPath);
		setContentSize(CGSize.make(texture.getWidth(), texture.getHeight()));
		setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
	}
}
