// Stand-in for the cocos2d-android engine's ccColor3B, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.types;

/** An RGB colour, each part 0..255. */
public class ccColor3B {
	public static final ccColor3B ccWHITE = ccc3(255, 255, 255);
	public static final ccColor3B ccGRAY = ccc3(166, 166, 166);

	public int r, g, b;

	private ccColor3B(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public static ccColor3B ccc3(int r, int g, int b) {
		return new ccColor3B(r, g, b);
	}
}
