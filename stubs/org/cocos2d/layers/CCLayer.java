// Stand-in for the cocos2d-android engine's CCLayer, written for this project from the game's calls
// and the engine contract they are written against; it is neither the library's code nor recalled
// from it.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCNode;

/**
 * A node that can take the GL view's touches while touch-enabled and inside the running scene.
 * The handlers return true to keep the touch from the layers beneath.
 */
public class CCLayer extends CCNode {
	private boolean mIsTouchEnabled;

	public CCLayer() {
	}

	public void setIsTouchEnabled(boolean enabled) {
		mIsTouchEnabled = enabled;
	}

	public boolean isTouchEnabled() {
		return mIsTouchEnabled;
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}
}
