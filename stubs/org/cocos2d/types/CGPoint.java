// Stand-in for the cocos2d-android engine's CGPoint, written for this project from the game's calls
// and the engine contract they are written against; it is neither the library's code nor recalled
// from it.
package org.cocos2d.types;

/** A point (or a vector) in pixels. */
public class CGPoint {
	public float x, y;

	private CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static CGPoint ccp(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGPoint ccpAdd(CGPoint a, CGPoint b) {
		return new CGPoint(a.x + b.x, a.y + b.y);
	}

	public static CGPoint zero() {
		return new CGPoint(0, 0);
	}
}
