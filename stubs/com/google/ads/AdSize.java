// Stand-in for the AdMob ads library's AdSize, written for this project from its callers; it is
// neither the library's code nor recalled from it.
package com.google.ads;

/** The size of an ad banner, in dp. */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int mWidth, mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
}
