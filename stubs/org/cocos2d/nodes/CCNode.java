// Stand-in for the cocos2d-android engine's CCNode, written for this project from the game's calls
// and the engine contract they are written against; it is neither the library's code nor recalled
// from it. Nothing is drawn.
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Base of everything in a scene: a place in the tree (children sorted by z, stable), geometry,
 * running actions and scheduled methods. Only the running scene's nodes are ticked, by
 * CCDirector's main loop through {@link #tick}.
 */
public class CCNode {
	/** Slack for float sums of frame times (ticks are whole milliseconds apart). */
	private static final float EPSILON = 0.0001f;

	private final ArrayList<CCNode> mChildren = new ArrayList<CCNode>();
	private CCNode mParent;
	private int mZOrder;
	private boolean mIsRunning;

	private CGPoint mPosition = CGPoint.zero();
	private CGPoint mAnchorPoint = CGPoint.zero();
	private boolean mRelativeAnchorPoint = true;
	private CGSize mContentSize = CGSize.make(0, 0);
	private float mScale = 1;
	private float mRotation;
	private boolean mVisible = true;

	private final ArrayList<CCAction> mActions = new ArrayList<CCAction>();
	private final ArrayList<Timer> mTimers = new ArrayList<Timer>();

	public CCNode() {
	}

	public static CCNode node() {
		return new CCNode();
	}

	// ---- tree

	public void addChild(CCNode child) {
		addChild(child, child.mZOrder);
	}

	public void addChild(CCNode child, int z) {
		child.mParent = this;
		child.mZOrder = z;
		insertChild(child);
		if (mIsRunning)
			child.onEnter();
	}

	/** A null node or a node that is not a child is ignored. */
	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || !mChildren.remove(child))
			return;
		detachChild(child, cleanup);
	}

	public void removeAllChildren(boolean cleanup) {
		ArrayList<CCNode> children = new ArrayList<CCNode>(mChildren);
		mChildren.clear();
		for (CCNode child : children)
			detachChild(child, cleanup);
	}

	public void reorderChild(CCNode child, int z) {
		if (mChildren.remove(child)) {
			child.mZOrder = z;
			insertChild(child);
		}
	}

	public List<CCNode> getChildren() {
		return mChildren;
	}

	public CCNode getParent() {
		return mParent;
	}

	public int getZOrder() {
		return mZOrder;
	}

	/** After every child of lower or equal z, so equal z keeps the order of insertion. */
	private void insertChild(CCNode child) {
		int i = mChildren.size();
		while (i > 0 && mChildren.get(i - 1).mZOrder > child.mZOrder)
			i--;
		mChildren.add(i, child);
	}

	private void detachChild(CCNode child, boolean cleanup) {
		if (mIsRunning)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.mParent = null;
	}

	// ---- geometry

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		mPosition = CGPoint.ccp(x, y);
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(mPosition.x, mPosition.y);
	}

	public void setAnchorPoint(CGPoint p) {
		mAnchorPoint = CGPoint.ccp(p.x, p.y);
	}

	public CGPoint getAnchorPoint() {
		return CGPoint.ccp(mAnchorPoint.x, mAnchorPoint.y);
	}

	/** false: the position is the lower-left corner rather than the anchor point's place. */
	public void setRelativeAnchorPoint(boolean relative) {
		mRelativeAnchorPoint = relative;
	}

	public CGSize getContentSize() {
		return CGSize.make(mContentSize.width, mContentSize.height);
	}

	public void setContentSize(CGSize size) {
		mContentSize = CGSize.make(size.width, size.height);
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public float getScale() {
		return mScale;
	}

	public void setRotation(float deg) {
		mRotation = deg;
	}

	public float getRotation() {
		return mRotation;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean getVisible() {
		return mVisible;
	}

	// ---- actions and timers

	public CCAction runAction(CCAction action) {
		action.startWithTarget(this);
		mActions.add(action);
		return action;
	}

	public void stopAllActions() {
		mActions.clear();
	}

	public int numberOfRunningActions() {
		return mActions.size();
	}

	/** Calls {@code public void methodName(float dt)} every frame. */
	public void schedule(String methodName) {
		schedule(methodName, 0);
	}

	/** Calls {@code public void methodName(float dt)} once intervalSec has passed, again and again. */
	public void schedule(String methodName, float intervalSec) {
		Method method;
		try {
			method = getClass().getMethod(methodName, float.class);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("no public void " + methodName + "(float) in " + getClass().getName(), e);
		}
		method.setAccessible(true);
		unschedule(methodName);
		mTimers.add(new Timer(methodName, method, intervalSec));
	}

	public void unschedule(String methodName) {
		for (int i = mTimers.size() - 1; i >= 0; i--)
			if (mTimers.get(i).mName.equals(methodName))
				mTimers.remove(i);
	}

	/** Stops the actions and timers of this node and all its descendants. */
	public void cleanup() {
		stopAllActions();
		mTimers.clear();
		for (CCNode child : new ArrayList<CCNode>(mChildren))
			child.cleanup();
	}

	public void onEnter() {
		mIsRunning = true;
		for (CCNode child : new ArrayList<CCNode>(mChildren))
			child.onEnter();
	}

	public void onExit() {
		mIsRunning = false;
		for (CCNode child : new ArrayList<CCNode>(mChildren))
			child.onExit();
	}

	/**
	 * One frame of the subtree under root: first the timers, then the actions. Only timers and
	 * actions that existed when the frame began are stepped (one started during this frame starts
	 * counting from the next), and only while their node is still running and they are still set.
	 */
	static void tick(CCNode root, float dt) {
		ArrayList<CCNode> nodes = new ArrayList<CCNode>();
		root.collect(nodes);
		int n = nodes.size();
		Object[][] timers = new Object[n][];
		Object[][] actions = new Object[n][];
		for (int i = 0; i < n; i++) {
			timers[i] = nodes.get(i).mTimers.toArray();
			actions[i] = nodes.get(i).mActions.toArray();
		}
		for (int i = 0; i < n; i++) {
			CCNode node = nodes.get(i);
			for (Object timer : timers[i])
				if (node.mIsRunning && node.mTimers.contains(timer))
					((Timer) timer).tick(node, dt);
		}
		for (int i = 0; i < n; i++) {
			CCNode node = nodes.get(i);
			for (Object o : actions[i]) {
				CCAction action = (CCAction) o;
				if (node.mIsRunning && node.mActions.contains(action)) {
					try {
						action.step(dt);
					} finally {
						if (action.isDone())
							node.mActions.remove(action);
					}
				}
			}
		}
	}

	private void collect(List<CCNode> out) {
		out.add(this);
		for (CCNode child : mChildren)
			child.collect(out);
	}

	/** A scheduled method: every frame (interval 0) or each time the interval has passed. */
	private static class Timer {
		final String mName;
		final Method mMethod;
		final float mInterval;
		float mElapsed;

		Timer(String name, Method method, float interval) {
			mName = name;
			mMethod = method;
			mInterval = interval;
		}

		void tick(CCNode node, float dt) {
			if (mInterval <= 0) {
				call(node, dt);
				return;
			}
			mElapsed += dt;
			if (mElapsed >= mInterval - EPSILON) {
				float elapsed = mElapsed;
				mElapsed = 0;
				call(node, elapsed);
			}
		}

		private void call(CCNode node, float dt) {
			try {
				mMethod.invoke(node, dt);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException)
					throw (RuntimeException) cause;
				if (cause instanceof Error)
					throw (Error) cause;
				throw new RuntimeException(cause);
			}
		}
	}
}
