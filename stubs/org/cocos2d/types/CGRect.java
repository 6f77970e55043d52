// Stand-in for the cocos2d-android engine's CGRect, written for this project from the game's calls
// and the engine contract they are written against; it is neither the library's code nor recalled
// from it.
package org.cocos2d.types;

/** A rectangle: lower-left origin and size, in pixels. */
public class CGRect {
	public CGPoint origin;
	public CGSize size;

	private CGRect(float x, float y, float w, float h) {
		origin = CGPoint.ccp(x, y);
		size = CGSize.make(w, h);
	}

	/** Copies both values, so later changes to the arguments do not move the rectangle. */
	public static CGRect make(CGPoint origin, CGSize size) {
		return new CGRect(origin.x, origin.y, size.width, size.height);
	}

	public static CGRect make(float x, float y, float w, float h) {
		return new CGRect(x, y, w, h);
	}

	/** The origin edges are inside, the far edges outside. */
	public boolean contains(float x, float y) {
		return x >= origin.x && x < origin.x + size.width
				&& y >= origin.y && y < origin.y + size.height;
	}
}
