// Stand-in for the cocos2d-android engine's CCTextureCache, written for this project from the
// game's calls and the engine contract they are written against; it is neither the library's code
// nor recalled from it.
package org.cocos2d.nodes;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import android.graphics.BitmapFactory;

/**
 * Reads image sizes from the director's activity's assets (bounds only), cached by path. A
 * missing or unreadable image throws a RuntimeException naming the path.
 */
public class CCTextureCache {
	private static CCTextureCache sSharedTextureCache;

	private final HashMap<String, CCTexture2D> mTextures = new HashMap<String, CCTexture2D>();

	private CCTextureCache() {
	}

	public static CCTextureCache sharedTextureCache() {
		if (sSharedTextureCache == null)
			sSharedTextureCache = new CCTextureCache();
		return sSharedTextureCache;
	}

	public CCTexture2D addImage(String assetPath) {
		CCTexture2D texture = mTextures.get(assetPath);
		if (texture == null) {
			texture = readImageSize(assetPath);
			mTextures.put(assetPath, texture);
		}
		return texture;
	}

	/** Sprites keep their sizes; a later addImage reads the image again. */
	public void removeUnusedTextures() {
		mTextures.clear();
	}

	private static CCTexture2D readImageSize(String assetPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(assetPath);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot open asset assets/" + assetPath, e);
		}
		if (options.outWidth <= 0 || options.outHeight <= 0)
			throw new RuntimeException("cannot read the image size of assets/" + assetPath);
		return new CCTexture2D(options.outWidth, options.outHeight);
	}
}
