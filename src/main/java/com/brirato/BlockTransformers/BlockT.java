package com.brirato.BlockTransformers;

import org.cocos2d.types.CGSize;

/**
 * A block that transforms between two patterns, keeping its turns.
 */
public class BlockT extends Block {
	protected int mPatternIdx2;

	public BlockT(int patternIdx, int patternIdx2, CGSize bitSize) {
		super(patternIdx, bitSize);
		mPatternIdx2 = patternIdx2;
	}

	/**
	 * The pattern it transforms into.
	 */
	public int getPatternIdx2() {
		return mPatternIdx2;
	}

	void transform() {
		int idx = mPatternIdx2;
		mPatternIdx2 = mPatternIdx;
		setPattern(idx, mTurns);
	}
}
