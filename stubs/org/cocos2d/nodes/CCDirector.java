// Stand-in for the cocos2d-android engine's CCDirector, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it. Nothing is drawn.
package org.cocos2d.nodes;

import java.util.ArrayList;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * The scene stack and the main loop. The loop is a Handler on the main Looper that re-posts itself
 * every animation interval while a view is attached and the director is not paused; each frame
 * measures dt from SystemClock.uptimeMillis and ticks only the running scene (top of the stack):
 * its subtree's scheduled methods, then its actions. Scene changes take effect at once: the
 * leaving scene gets onExit, the new running one onEnter.
 */
public class CCDirector {
	private static CCDirector sSharedDirector;

	private final ArrayList<CCScene> mScenes = new ArrayList<CCScene>();
	private CCGLSurfaceView mView;
	private Activity mActivity;
	private double mAnimationInterval = 1.0 / 60;
	private boolean mPaused;

	private Handler mHandler;
	private long mLastTime;
	private long mLoopStart;
	private int mFrames;
	private final Runnable mMainLoop = new Runnable() {
		public void run() {
			mainLoop();
		}
	};

	private CCDirector() {
	}

	public static CCDirector sharedDirector() {
		if (sSharedDirector == null)
			sSharedDirector = new CCDirector();
		return sSharedDirector;
	}

	/** Keeps the view and its activity (the view's context) and starts the loop unless paused. */
	public void attachInView(CCGLSurfaceView view) {
		mView = view;
		mActivity = (Activity) view.getContext();
		if (!mPaused)
			startLoop();
	}

	public Activity getActivity() {
		return mActivity;
	}

	/** Nothing is drawn, so there is no counter to show. */
	public void setDisplayFPS(boolean display) {
	}

	public void setAnimationInterval(double sec) {
		mAnimationInterval = sec;
		mLoopStart = SystemClock.uptimeMillis();
		mFrames = 0;
	}

	/** The GL view's size once it is laid out, else the activity's display size, in pixels. */
	public CGSize displaySize() {
		if (mView != null && mView.getWidth() > 0 && mView.getHeight() > 0)
			return CGSize.make(mView.getWidth(), mView.getHeight());
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		return CGSize.make(metrics.widthPixels, metrics.heightPixels);
	}

	/** From view coordinates (y down) to scene coordinates (y up). */
	public CGPoint convertToGL(CGPoint uiPoint) {
		return CGPoint.ccp(uiPoint.x, displaySize().height - uiPoint.y);
	}

	// ---- scene stack

	/** Makes scene the only scene on the stack. */
	public void runWithScene(CCScene scene) {
		CCScene leaving = getRunningScene();
		mScenes.clear();
		if (leaving != null)
			leaving.onExit();
		mScenes.add(scene);
		scene.onEnter();
	}

	/** Replaces the top of the stack. */
	public void replaceScene(CCScene scene) {
		CCScene leaving = getRunningScene();
		if (leaving != null) {
			mScenes.remove(mScenes.size() - 1);
			leaving.onExit();
		}
		mScenes.add(scene);
		scene.onEnter();
	}

	/** Puts scene over the running one, which stays frozen beneath it. */
	public void pushScene(CCScene scene) {
		CCScene leaving = getRunningScene();
		if (leaving != null)
			leaving.onExit();
		mScenes.add(scene);
		scene.onEnter();
	}

	/** Goes back to the scene beneath; popping the last scene ends the director. */
	public void popScene() {
		CCScene leaving = getRunningScene();
		if (leaving == null)
			return;
		mScenes.remove(mScenes.size() - 1);
		leaving.onExit();
		if (mScenes.isEmpty())
			end();
		else
			getRunningScene().onEnter();
	}

	public CCScene getRunningScene() {
		return mScenes.isEmpty() ? null : mScenes.get(mScenes.size() - 1);
	}

	// ---- main loop

	public void pause() {
		if (mPaused)
			return;
		mPaused = true;
		stopLoop();
	}

	public void resume() {
		if (!mPaused)
			return;
		mPaused = false;
		if (mView != null)
			startLoop();
	}

	/** Clears the stack (the running scene gets onExit) and stops the loop. */
	public void end() {
		CCScene leaving = getRunningScene();
		mScenes.clear();
		if (leaving != null)
			leaving.onExit();
		stopLoop();
	}

	/** The first frame after a start measures its dt from the start, not from before a pause. */
	private void startLoop() {
		stopLoop();
		mHandler = new Handler(Looper.getMainLooper());
		mLastTime = mLoopStart = SystemClock.uptimeMillis();
		mFrames = 0;
		postNextFrame();
	}

	private void stopLoop() {
		if (mHandler != null)
			mHandler.removeCallbacks(mMainLoop);
	}

	/** Frame k is due at start + k x interval (rounded to ms), so the rate holds on average. */
	private void postNextFrame() {
		long now = SystemClock.uptimeMillis();
		double intervalMs = mAnimationInterval * 1000;
		long next = mLoopStart + Math.round(++mFrames * intervalMs);
		if (next <= now) {
			mLoopStart = now;
			mFrames = 1;
			next = now + Math.max(1, Math.round(intervalMs));
		}
		mHandler.postAtTime(mMainLoop, next);
	}

	private void mainLoop() {
		long now = SystemClock.uptimeMillis();
		float dt = (now - mLastTime) / 1000f;
		if (dt < 0)
			dt = 0;
		mLastTime = now;
		// Posted before the frame runs, so a pause() or end() during the frame can take it back.
		postNextFrame();
		CCScene scene = getRunningScene();
		if (scene != null)
			CCNode.tick(scene, dt);
	}
}
