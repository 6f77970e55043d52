package com.brirato.BlockTransformers;

import android.content.Context;
import android.os.Vibrator;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * The 10x20 board and its falling block. Cell (x, y), y 0 the bottom row, is at (x*w, y*h) in
 * this node, which its scene places half a cell inside the board's lower-left corner. Locked cells
 * are kept as hidden Bits in allBits and drawn by one BlockLineAtlas per row.
 */
public class Sink extends CCNode {
	/** Tried in order when a turned or transformed block does not fit: 1, then 2 cells sideways, then 1 up. */
	private static final int[][] KICKS = { { 0, 0 }, { -1, 0 }, { 1, 0 }, { -2, 0 }, { 2, 0 }, { 0, 1 } };

	public Bit[][] allBits = new Bit[10][20];
	public BlockLineAtlas[] lines = new BlockLineAtlas[20];
	public CGSize bitSize;
	public BlockT currBlock;
	public CCLabelAtlas glanceScore;

	protected ISceneCallback mSceneCallback;
	/** Lock count in a row that cleared rows. */
	protected int mComboTimes;
	protected CCNode mShadow;
	protected Bit[] mShadowBits = new Bit[0];

	/**
	 * canMove's answer.
	 */
	public static class Movable {
		public boolean can;

		Movable(boolean can) {
			this.can = can;
		}
	}

	public Sink(CGSize bitSize, ISceneCallback sceneCallback) {
		this.bitSize = bitSize;
		mSceneCallback = sceneCallback;
		setContentSize(CGSize.make(bitSize.width * 10, bitSize.height * 20));

		mShadow = CCNode.node();
		addChild(mShadow);

		glanceScore = ViewHelper.getLabelAtlas();
		glanceScore.setOpacity(0);
		addChild(glanceScore, 2);
	}

	/**
	 * Rebuilds the cells of gsw.sinkBits and puts a block of gsw.currBlock at the start.
	 */
	public Sink(CGSize bitSize, ISceneCallback sceneCallback, GameStateWrapper gsw) {
		this(bitSize, sceneCallback);
		for (int i = 0; i < 200; i++) {
			if (gsw.sinkBits[i] != null) {
				putBit(i % 10, i / 10, gsw.sinkBits[i]);
			}
		}
		putBlockStartPosition(new BlockT(gsw.currBlock, BlockBOM.getPatternIdx2(gsw.currBlock), bitSize));
	}

	/**
	 * Stores the cells (index y*10+x) and the falling block's pattern into gsw.
	 */
	public void saveState(GameStateWrapper gsw) {
		gsw.sinkBits = new String[200];
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 10; x++) {
				if (allBits[x][y] != null) {
					gsw.sinkBits[y * 10 + x] = allBits[x][y].img;
				}
			}
		}
		gsw.currBlock = currBlock.getPatternIdx();
	}

	private void putBit(int x, int y, String img) {
		allBits[x][y] = new Bit(img, bitSize);
		allBits[x][y].setPosition(x * bitSize.width, y * bitSize.height);
		allBits[x][y].setVisible(false);
		addChild(allBits[x][y]);
		if (lines[y] == null) {
			lines[y] = new BlockLineAtlas();
			lines[y].setPosition(-bitSize.width / 2, y * bitSize.height - bitSize.height / 2);
			addChild(lines[y]);
		}
		lines[y].setImage(x, img);
	}

	/** Re-adds a node of ours that a removeAllChildren took away. */
	private void attach(CCNode node, int z) {
		if (node.getParent() != this) {
			addChild(node, z);
		}
	}

	private boolean fits(int[][] cells, int x, int y) {
		for (int[] c : cells) {
			int cx = x + c[0], cy = y + c[1];
			// Above the top row is open.
			if (cx < 0 || cx >= 10 || cy < 0 || (cy < 20 && allBits[cx][cy] != null)) {
				return false;
			}
		}
		return true;
	}

	private boolean shiftBlock(int dx, int dy) {
		if (!fits(currBlock.mCells, currBlock.mX + dx, currBlock.mY + dy)) {
			return false;
		}
		currBlock.moveTo(currBlock.mX + dx, currBlock.mY + dy);
		return true;
	}

	private int[] findKick(int[][] cells) {
		for (int[] kick : KICKS) {
			if (fits(cells, currBlock.mX + kick[0], currBlock.mY + kick[1])) {
				return kick;
			}
		}
		return null;
	}

	/**
	 * Puts block at the top centre, its highest cell in row 19, as the falling block.
	 */
	public void putBlockStartPosition(BlockT block) {
		if (block.getParent() != null) {
			block.getParent().removeChild(block, true);
		}
		block.setScale(1);
		block.setRotation(0);
		int top = 0;
		for (int[] c : block.mCells) {
			top = Math.max(top, c[1]);
		}
		block.moveTo(4, 19 - top);
		currBlock = block;
		attach(mShadow, 0);
		attach(glanceScore, 2);
		addChild(block, 1);
		setShadowPosition();
	}

	/**
	 * Takes the falling block out, turned back to its first position, and puts newBlock at the
	 * start. The returned block keeps its position in this node's coordinates.
	 */
	public BlockT switchCurrBlock(BlockT newBlock) {
		BlockT block = currBlock;
		removeChild(block, true);
		block.setRotation(0);
		block.setScale(1);
		block.setPattern(block.mPatternIdx, 0);
		putBlockStartPosition(newBlock);
		return block;
	}

	public boolean moveBlockLeft() {
		return moveBlockHorizontal(-1);
	}

	public boolean moveBlockRight() {
		return moveBlockHorizontal(1);
	}

	/**
	 * Moves up to |shift| cells; false when something stopped it before the full shift.
	 */
	public boolean moveBlockHorizontal(int shift) {
		int step = shift > 0 ? 1 : -1, moved = 0;
		while (moved < Math.abs(shift) && shiftBlock(step, 0)) {
			moved++;
		}
		if (moved > 0) {
			setShadowPosition();
		}
		return moved == Math.abs(shift);
	}

	/**
	 * Moves down shift cells (-1: one gravity step); false when it could not move at all.
	 */
	public boolean moveBlockDown(int shift) {
		int moved = 0;
		while (moved < Math.max(shift, 1) && shiftBlock(0, -1)) {
			moved++;
		}
		return moved > 0;
	}

	/**
	 * Whether the block can move one cell: 1 left, 2 right, 3 down.
	 */
	public Movable canMove(int dir) {
		int dx = dir == 1 ? -1 : dir == 2 ? 1 : 0;
		int dy = dir == 3 ? -1 : 0;
		return new Movable(fits(currBlock.mCells, currBlock.mX + dx, currBlock.mY + dy));
	}

	/**
	 * Drops the block to where it lands. It is locked by putCurrBlockBitToSink.
	 */
	public void dropBlockDown() {
		while (shiftBlock(0, -1)) {
		}
	}

	public boolean turnBlockLeft() {
		return turnBlock(false);
	}

	public boolean turnBlockRight() {
		return turnBlock(true);
	}

	private boolean turnBlock(boolean right) {
		int turns = (currBlock.mTurns + (right ? 1 : 3)) % 4;
		int[] kick = findKick(Block.cellsOf(currBlock.mPatternIdx, turns));
		if (kick == null) {
			return false;
		}
		currBlock.setPattern(currBlock.mPatternIdx, turns);
		currBlock.moveTo(currBlock.mX + kick[0], currBlock.mY + kick[1]);
		if (Conf.turnAnimationOn) {
			// The cells are turned already; the node starts turned back and swings into place.
			currBlock.setRotation(currBlock.getRotation() + (right ? -90 : 90));
			currBlock.runAction(CCRotateTo.action(0.1f, 0));
		}
		SoundHelper.playSound(right ? R.raw.snd_rotate2 : R.raw.snd_rotate1);
		setShadowPosition();
		return true;
	}

	/**
	 * For an upright I blocked in direction dir (1 left, 2 right): turns it to lie flat, then
	 * moves it on one cell if it can.
	 */
	public void tryTurnMoveBlockI(int dir) {
		int[][] cells = currBlock.mCells;
		if (cells.length < 4) {
			return;
		}
		for (int[] c : cells) {
			if (c[0] != cells[0][0]) {
				return;
			}
		}
		if (turnBlock(dir == 2)) {
			moveBlockHorizontal(dir == 2 ? 1 : -1);
		}
	}

	/**
	 * Turns the block into its other pattern where it is, if that fits (with the turn kicks).
	 */
	public boolean transformBlock() {
		int[] kick = findKick(Block.cellsOf(currBlock.mPatternIdx2, currBlock.mTurns));
		if (kick == null) {
			return false;
		}
		currBlock.transform();
		currBlock.moveTo(currBlock.mX + kick[0], currBlock.mY + kick[1]);
		SoundHelper.playSound(R.raw.snd_rotate3);
		setShadowPosition();
		return true;
	}

	/**
	 * Locks the falling block into the board and then clears full rows, running after when done.
	 * False, leaving the block as it is, when it overlaps locked cells or lies above the top row.
	 */
	public boolean putCurrBlockBitToSink(CCCallFunc after) {
		for (int[] c : currBlock.mCells) {
			int y = currBlock.mY + c[1];
			if (y > 19 || allBits[currBlock.mX + c[0]][y] != null) {
				return false;
			}
		}
		for (int i = 0; i < currBlock.mCells.length; i++) {
			putBit(currBlock.mX + currBlock.mCells[i][0], currBlock.mY + currBlock.mCells[i][1], currBlock.mBits[i].img);
		}
		removeChild(currBlock, true);
		currBlock = null;
		mShadow.setVisible(false);
		runAction(CCCallFuncND.action(this, "_removeLineIfNeed", after));
		return true;
	}

	/**
	 * Removes every full row at once, moving the rows above down, scores them through the scene
	 * and runs after (a CCCallFunc, or null) 0.3 s later, or at once when no row was full.
	 */
	public void _removeLineIfNeed(Object sender, Object after) {
		int removed = 0, topY = 0;
		for (int y = 0; y < 20; y++) {
			boolean full = true;
			for (int x = 0; x < 10 && full; x++) {
				full = allBits[x][y] != null;
			}
			if (full) {
				removed++;
				topY = y;
				removeChild(lines[y], true);
				// The row's own Bits show up and shrink away.
				for (int x = 0; x < 10; x++) {
					Bit bit = allBits[x][y];
					bit.setVisible(true);
					reorderChild(bit, 1);
					bit.runAction(CCSequence.actions(CCScaleTo.action(0.3f, 0f),
							CCCallFuncND.action(this, "_removeBit", bit)));
				}
			} else if (removed > 0) {
				for (int x = 0; x < 10; x++) {
					allBits[x][y - removed] = allBits[x][y];
					if (allBits[x][y] != null) {
						allBits[x][y].setPosition(x * bitSize.width, (y - removed) * bitSize.height);
					}
				}
				lines[y - removed] = lines[y];
				if (lines[y] != null) {
					lines[y].runAction(CCMoveTo.action(0.2f,
							CGPoint.ccp(-bitSize.width / 2, (y - removed) * bitSize.height - bitSize.height / 2)));
				}
			}
		}
		for (int y = 20 - removed; y < 20; y++) {
			lines[y] = null;
			for (int x = 0; x < 10; x++) {
				allBits[x][y] = null;
			}
		}

		if (removed == 0) {
			mComboTimes = 0;
			if (after != null) {
				runAction((CCCallFunc) after);
			}
			return;
		}

		mComboTimes++;
		int comboScore = mSceneCallback.inquiryComboScores(mComboTimes, removed);
		int score = mSceneCallback.inquiryScores(removed) + comboScore;
		mSceneCallback.increaseScores(removed, comboScore);
		_playSoundVibration();

		if (score > 0) {
			glanceScore.stopAllActions();
			glanceScore.setString("+" + score);
			glanceScore.setOpacity(255);
			// Labels are placed by their lower-left corner; the board's centre is 4.5 cells right.
			glanceScore.setPosition(4.5f * bitSize.width - glanceScore.getContentSize().width / 2,
					topY * bitSize.height);
			glanceScore.runAction(CCMoveBy.action(1.0f, CGPoint.ccp(0, bitSize.height * 2)));
			glanceScore.runAction(CCSequence.actions(CCDelayTime.action(0.7f), CCFadeOut.action(0.3f)));
		}

		setShadowPosition();

		if (after != null) {
			runAction(CCSequence.actions(CCDelayTime.action(0.3f), (CCCallFunc) after));
		}
	}

	public void _removeBit(Object sender, Object bit) {
		removeChild((CCNode) bit, true);
	}

	public void _playSoundVibration() {
		if (Conf.vibrationOn) {
			Vibrator vibrator = (Vibrator) CCDirector.sharedDirector().getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
		}

		SoundHelper.playSound(R.raw.snd_remove_line);
	}

	/**
	 * Shows the falling block's landing place as bit_shadow cells when Conf.shadowOn.
	 */
	public void setShadowPosition() {
		if (!Conf.shadowOn || currBlock == null) {
			mShadow.setVisible(false);
			return;
		}
		attach(mShadow, 0);
		int[][] cells = currBlock.mCells;
		if (mShadowBits.length != cells.length) {
			mShadow.removeAllChildren(true);
			mShadowBits = new Bit[cells.length];
			for (int i = 0; i < cells.length; i++) {
				mShadowBits[i] = new Bit("bit_shadow", bitSize);
				mShadow.addChild(mShadowBits[i]);
			}
		}
		for (int i = 0; i < cells.length; i++) {
			mShadowBits[i].setPosition(cells[i][0] * bitSize.width, cells[i][1] * bitSize.height);
		}
		int y = currBlock.mY;
		while (fits(cells, currBlock.mX, y - 1)) {
			y--;
		}
		mShadow.setPosition(currBlock.mX * bitSize.width, y * bitSize.height);
		mShadow.setVisible(true);
	}

	/**
	 * Shows an image of sheet centred over the top of the board for a moment.
	 */
	public void showImageAtHeader(String sheet, String name) {
		CCSprite sprite = ViewHelper.loadSprite(sheet, name, true, false);
		sprite.setPosition(4.5f * bitSize.width - sprite.getContentSize().width * sprite.getScale() / 2,
				16 * bitSize.height - sprite.getContentSize().height * sprite.getScale() / 2);
		sprite.setOpacity(0);
		addChild(sprite, 3);
		sprite.runAction(CCSequence.actions(CCFadeIn.action(0.2f), CCDelayTime.action(1.0f), CCFadeOut.action(0.3f),
				CCCallFuncND.action(this, "_removeBit", sprite)));
	}

	/**
	 * Fills the board with the current stage's preset cells.
	 */
	public void inflateStageBits() {
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 10; x++) {
				int idx = Stage.getBitIndex(x, y);
				if (idx != -1) {
					putBit(x, y, "bit_" + String.format("%02d", idx));
				}
			}
		}
		setShadowPosition();
	}

	/**
	 * Greys the rows one by one from the top, and the block. Returns the length in seconds.
	 */
	public float playGameOverAnimation() {
		mShadow.setVisible(false);
		for (int y = 0; y < 20; y++) {
			if (lines[y] != null) {
				lines[y].greyOut((19 - y) * 0.045f);
			}
		}
		if (currBlock != null) {
			for (Bit bit : currBlock.mBits) {
				bit.runAction(CCTintTo.action(0.1f, ccColor3B.ccGRAY));
			}
		}
		return 1.0f;
	}
}
