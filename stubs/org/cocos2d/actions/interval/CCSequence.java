// Stand-in for the cocos2d-android engine's CCSequence, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/**
 * Runs actions one after another, each started on the node when the one before has ended. Its
 * time is split by the parts' durations, so time left over from one part goes to the next and a
 * run of instant actions and delays fires exactly on time (several parts can end in one step).
 */
public class CCSequence extends CCIntervalAction {
	private final CCFiniteTimeAction[] mActions;
	/** mEnds[i]: the time at which part i ends. */
	private final float[] mEnds;
	/** The part now running, -1 before the first step. */
	private int mCurrent;

	protected CCSequence(CCFiniteTimeAction[] actions, float[] ends) {
		super(ends[ends.length - 1]);
		mActions = actions;
		mEnds = ends;
	}

	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] actions = new CCFiniteTimeAction[rest.length + 1];
		actions[0] = first;
		System.arraycopy(rest, 0, actions, 1, rest.length);
		float[] ends = new float[actions.length];
		float end = 0;
		for (int i = 0; i < actions.length; i++) {
			end += actions[i].getDuration();
			ends[i] = end;
		}
		return new CCSequence(actions, ends);
	}

	@Override
	public void startWithTarget(CCNode target) {
		super.startWithTarget(target);
		mCurrent = -1;
	}

	@Override
	public void update(float t) {
		float now = t * getDuration();
		if (mCurrent < 0) {
			mCurrent = 0;
			mActions[0].startWithTarget(mTarget);
		}
		while (mCurrent < mActions.length - 1 && now >= mEnds[mCurrent] - EPSILON) {
			mActions[mCurrent].update(1);
			mCurrent++;
			mActions[mCurrent].startWithTarget(mTarget);
		}
		CCFiniteTimeAction part = mActions[mCurrent];
		float start = mCurrent == 0 ? 0 : mEnds[mCurrent - 1];
		if (t >= 1 || part.getDuration() <= 0)
			part.update(1);
		else
			part.update(Math.min(1, Math.max(0, (now - start) / part.getDuration())));
	}
}
