// Stand-in for the cocos2d-android engine's CGSize, written for this project from the game's calls
// and the engine contract they are written against; it is neither the library's code nor recalled
// from it.
package org.cocos2d.types;

/** A width and a height in pixels. */
public class CGSize {
	public float width, height;

	private CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public static CGSize make(float w, float h) {
		return new CGSize(w, h);
	}
}
