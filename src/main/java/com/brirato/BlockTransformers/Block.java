package com.brirato.BlockTransformers;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * A block: one Bit per cell of a BlockBOM pattern, turned a number of quarter turns clockwise.
 * Its position is its pivot cell (mX, mY in the sink), which is the block's centre, or, when
 * shiftOrg is set (an even-sized pattern), the cell half a cell below and left of the centre.
 * It turns and scales about its centre.
 */
public class Block extends CCNode {
	public boolean shiftOrg;

	protected CGSize mBitSize;
	protected int mPatternIdx = -1;
	protected int mTurns;
	protected Bit[] mBits;
	/** Cells as offsets from the pivot cell. */
	protected int[][] mCells;
	protected int mX, mY;

	public Block(int patternIdx, CGSize bitSize) {
		mBitSize = bitSize;
		// The anchor is the centre of the content size (none, or one cell when shiftOrg), while
		// the position stays the pivot cell.
		setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		setRelativeAnchorPoint(false);
		setPattern(patternIdx, 0);
	}

	/**
	 * The cells of a pattern after turns quarter turns clockwise, as offsets from the pivot cell.
	 */
	static int[][] cellsOf(int patternIdx, int turns) {
		BlockBOM.Pattern p = BlockBOM.sPatterns[patternIdx];
		int c = (p.size - 1) / 2;
		int[][] cells = new int[p.cells.length][];
		for (int i = 0; i < cells.length; i++) {
			int x = p.cells[i][0], y = p.cells[i][1];
			for (int t = 0; t < turns; t++) {
				int tmp = x;
				x = y;
				y = p.size - 1 - tmp;
			}
			cells[i] = new int[] { x - c, y - c };
		}
		return cells;
	}

	void setPattern(int patternIdx, int turns) {
		BlockBOM.Pattern p = BlockBOM.sPatterns[patternIdx];
		if (patternIdx != mPatternIdx) {
			removeAllChildren(true);
			mBits = new Bit[p.cells.length];
			for (int i = 0; i < mBits.length; i++) {
				mBits[i] = new Bit(p.bitImgs[i], mBitSize);
				addChild(mBits[i]);
			}
			shiftOrg = p.size % 2 == 0;
			setContentSize(shiftOrg ? CGSize.make(mBitSize.width, mBitSize.height) : CGSize.make(0, 0));
		}
		mPatternIdx = patternIdx;
		mTurns = turns;
		mCells = cellsOf(patternIdx, turns);
		for (int i = 0; i < mBits.length; i++) {
			mBits[i].setPosition(mCells[i][0] * mBitSize.width, mCells[i][1] * mBitSize.height);
		}
	}

	void moveTo(int x, int y) {
		mX = x;
		mY = y;
		setPosition(x * mBitSize.width, y * mBitSize.height);
	}

	/**
	 * The pattern shown now.
	 */
	public int getPatternIdx() {
		return mPatternIdx;
	}
}
