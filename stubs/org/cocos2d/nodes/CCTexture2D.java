// Stand-in for the cocos2d-android engine's CCTexture2D, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it. It holds only the image size.
package org.cocos2d.nodes;

/** An image's pixel size, as read by CCTextureCache. */
public class CCTexture2D {
	private final int mWidth, mHeight;

	CCTexture2D(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
