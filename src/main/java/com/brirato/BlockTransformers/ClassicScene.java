package com.brirato.BlockTransformers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.ArrayList;
import java.util.Hashtable;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.ease.CCEaseExponentialIn;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * The classic game: blocks fall into the sink from a queue of next blocks, one block a turn may be
 * held, cleared lines score by the level and every mEveryNLines lines raise the level and the
 * falling speed. Play starts (and resumes) after a 3-2-1 countdown; the pause layer and the
 * game-over overlay slide over the board. RaisingScene and StageScene build on it.
 */
public class ClassicScene extends CCScene implements IOperationCommand, ISceneCallback {

	private static final int NEXT_COUNT = 3;

	protected Hashtable<String, CGRect> mLayout;
	protected Sink mSink;
	protected TouchLayer mTouchLayer;

	protected int mGameLevel, mLevel, mLines, mScores;
	protected int mEveryNLines = 10;
	// frames per row, by level (1-based)
	protected int[] mSpeedTable = { 60, 50, 42, 35, 29, 24, 20, 16, 13, 10, 8, 6, 5, 4, 3, 2 };
	// points by the number of lines cleared at once, times the level
	protected int[] mScoreTable = { 0, 100, 300, 500, 800, 1500 };
	protected int mCurrFallingSpeed, mFallingCount;
	protected boolean mLastFalling, mStopFalling, mGamePaused, mHeld;
	protected int mRotateCount;
	protected CCCallFunc mStartToFallFunc;

	protected CCSprite mScorePanel;
	protected CCLabelAtlas mScoresLabel, mLinesLabel, mLevelLabel;

	// game-over overlay
	protected CCSprite mGoBackground, mGoScoreBrd, mGoSubmit, mGoRetry, mGoMainMenu, mGoStar, mGoRateMe;
	protected CCLabelAtlas mGoScore, mGoBest, mGoDifficulty;
	protected CCLayer mGoLayer;

	// pause overlay
	protected CCSprite mPsBackground, mPsPaused, mPsResume, mPsOptions, mPsMainMenu;
	protected CCLayer mPsLayer;

	private int mStartLevel;
	private ArrayList<BlockT> mNextBlocks = new ArrayList<BlockT>();
	private Block mHoldBlock;
	private int mHoldIdx = -1;
	private CCSprite mGoTitle;
	private CCNode mCountDownNode;
	private CCSprite[] mCountDown = new CCSprite[4];	// go, 1, 2, 3
	private boolean mCountDownPlayed;

	/**
	 * A new game. gameLevel 0-3 is classic Easy..Difficult (4-7 raising, 8 stage); the difficulty
	 * picks the starting level 1, 4, 7 or 10. The countdown starts when the scene is entered.
	 */
	public ClassicScene(int gameLevel) {
		mGameLevel = gameLevel;
		mStartLevel = mLevel = (gameLevel % 4) * 3 + 1;
		mCurrFallingSpeed = mSpeedTable[Math.min(mLevel, mSpeedTable.length) - 1];
		mFallingCount = mCurrFallingSpeed;

		buildScene(null);
		mSink.putBlockStartPosition(getRandomBlock());
		for (int i = 0; i < NEXT_COUNT; i++) {
			addNextBlock(getRandomBlock());
		}
		Conf.openGameMode = this;
	}

	/**
	 * A game saved by saveGameState. It starts paused, with the pause layer shown, so the player
	 * goes on through the countdown.
	 */
	public ClassicScene(GameStateWrapper gsw) {
		mGameLevel = gsw.gameLevel;
		mStartLevel = (mGameLevel % 4) * 3 + 1;
		mLevel = gsw.level;
		mLines = gsw.lines;
		mScores = gsw.scores;
		mCurrFallingSpeed = gsw.currFallingSpeed;
		mFallingCount = mCurrFallingSpeed;

		buildScene(gsw);
		for (int idx : gsw.nextBlocks) {
			addNextBlock(newBlock(idx));
		}
		mHeld = gsw.held;
		if (gsw.holdBlock >= 0) {
			mHoldIdx = gsw.holdBlock;
			mHoldBlock = newBlock(mHoldIdx);
			addChild(mHoldBlock);
			putBlockCenter(mHoldBlock, mLayout.get("HoldBlock"), 1, 0, 0.6f, false);
		}
		mCountDownPlayed = true;
		showPauseLayer();
		Conf.openGameMode = this;
	}

	private void buildScene(GameStateWrapper gsw) {
		mLayout = ViewHelper.layout;
		// Nothing falls until the countdown has run.
		mStopFalling = true;
		mGamePaused = true;
		mStartToFallFunc = CCCallFunc.action(this, "startToFall");

		addChild(ViewHelper.loadSprite("menu_background.jpg", true, true));
		CCSprite backgroundobj = ViewHelper.loadSprite("game2", "cs_backgroundobj", true, false);
		backgroundobj.setPosition(ViewHelper.shiftOrgX, ViewHelper.shiftOrgY);
		addChild(backgroundobj);

		mSink = gsw == null ? generateSink() : generateSink(gsw);
		// Offset by half a bit so each bit, placed at x * width, is centred in its cell.
		mSink.setPosition(mLayout.get("Sink").origin.x + mSink.bitSize.width / 2.0f,
				mLayout.get("Sink").origin.y + mSink.bitSize.height / 2.0f);
		addChild(mSink);

		mScorePanel = addPanel("score_panel", "ScorePanel");
		mScoresLabel = addLabel("Scores", mScores);
		mLinesLabel = addLabel("Lines", mLines);
		mLevelLabel = addLabel("Level", mLevel);
		addPanel("next_panel", "NextBlock");
		addPanel("hold_panel", "HoldBlock");
		addPanel("btn_pause", "Pause");

		mTouchLayer = new TouchLayer(this, mLayout);
		addChild(mTouchLayer, 1);

		mCountDownNode = CCNode.node();
		addChild(mCountDownNode);
		String[] counts = { "count_go", "count_1", "count_2", "count_3" };
		for (int i = 0; i < 4; i++) {
			mCountDown[i] = ViewHelper.loadSprite("game", counts[i], true);
			mCountDown[i].setPosition(
					mLayout.get("Sink").origin.x + (mSink.bitSize.width * 10 - mCountDown[i].getContentSize().width) / 2,
					mLayout.get("Sink").origin.y + (mSink.bitSize.height * 20 - mCountDown[i].getContentSize().height) / 2);
			mCountDown[i].setVisible(false);
			addChild(mCountDown[i], 2);
		}

		// The overlay widgets wait at the top edge, z order 2, above the board. gameOver shows the
		// game-over ones and slides them down; pauseGame places the pause ones.
		mGoBackground = park(ViewHelper.loadSprite("game", "go_background", true), false);
		mGoTitle = park(ViewHelper.loadSprite("game", "go_title", true), false);
		mGoScoreBrd = park(ViewHelper.loadSprite("game2", "go_score_board", true), false);
		mGoDifficulty = ViewHelper.getTextAtlas();
		ViewHelper.scaleSprite(mGoDifficulty);
		park(mGoDifficulty, false);
		mGoScore = ViewHelper.getLabelAtlas();
		ViewHelper.scaleSprite(mGoScore);
		park(mGoScore, false);
		mGoBest = ViewHelper.getLabelAtlas();
		ViewHelper.scaleSprite(mGoBest);
		park(mGoBest, false);
		mGoSubmit = park(ViewHelper.loadSprite("game", "mi_submit", true), false);
		mGoRetry = park(ViewHelper.loadSprite("game", "mi_retry", true), false);
		mGoMainMenu = park(ViewHelper.loadSprite("game", "mi_main_menu", true), false);
		mGoStar = park(ViewHelper.loadSprite("game", "go_star", true), false);
		mGoRateMe = park(ViewHelper.loadSprite("game", "go_rate_me", true), false);
		mGoLayer = generateGameOverLayer();
		mGoLayer.setIsTouchEnabled(false);
		addChild(mGoLayer, 3);

		mPsBackground = park(ViewHelper.loadSprite("game", "ps_background", true), true);
		mPsPaused = park(ViewHelper.loadSprite("game", "ps_paused", true), true);
		mPsResume = park(ViewHelper.loadSprite("game", "mi_resume", true), true);
		mPsOptions = park(ViewHelper.loadSprite("game", "mi_options", true), true);
		mPsMainMenu = park(ViewHelper.loadSprite("game", "mi_main_menu", true), true);
		mPsLayer = generatePauseLayer();
		mPsLayer.setIsTouchEnabled(false);
		addChild(mPsLayer, 3);

		schedule("onFallingCheck");
	}

	private CCSprite addPanel(String name, String area) {
		CCSprite sprite = ViewHelper.loadSprite("game", name, true, false);
		sprite.setPosition(mLayout.get(area).origin);
		addChild(sprite);
		return sprite;
	}

	private CCLabelAtlas addLabel(String area, int value) {
		CCLabelAtlas label = ViewHelper.getLabelAtlas();
		ViewHelper.scaleSprite(label);
		label.setPosition(mLayout.get(area).origin);
		label.setString(String.format("%7d", value));
		addChild(label);
		return label;
	}

	private <T extends CCNode> T park(T node, boolean visible) {
		node.setPosition(0, CCDirector.sharedDirector().displaySize().height);
		node.setVisible(visible);
		addChild(node, 2);
		return node;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		SoundHelper.prepareMusic(R.raw.music_tetris);
		// Only a new game's first entry counts down; coming back from a pushed menu does not.
		if (!mCountDownPlayed) {
			mCountDownPlayed = true;
			playCountDown(0.5f);
		}
	}

	public Sink generateSink() {
		return new Sink(mLayout.get("Sink").size, this);
	}

	public Sink generateSink(GameStateWrapper gsw) {
		return new Sink(mLayout.get("Sink").size, this, gsw);
	}

	public CCLayer generateGameOverLayer() {
		return new GameOverLayer();
	}

	public CCLayer generatePauseLayer() {
		return new PauseLayer();
	}

	/**
	 * Shows 3, 2, 1, go after delay seconds, then resumes the game and lets the block fall. The
	 * game counts as paused until then.
	 */
	public void playCountDown(float delay) {
		mTouchLayer.buttonDetectionEnabled = false;
		mCountDownNode.stopAllActions();
		mCountDownNode.runAction(CCSequence.actions(CCDelayTime.action(delay),
				CCCallFuncND.action(this, "_showCountDown", Integer.valueOf(3)), CCDelayTime.action(0.8f),
				CCCallFuncND.action(this, "_showCountDown", Integer.valueOf(2)), CCDelayTime.action(0.8f),
				CCCallFuncND.action(this, "_showCountDown", Integer.valueOf(1)), CCDelayTime.action(0.8f),
				CCCallFuncND.action(this, "_showCountDown", Integer.valueOf(0)), CCDelayTime.action(0.8f),
				CCCallFuncND.action(this, "_showCountDown", Integer.valueOf(-1)),
				CCCallFunc.action(this, "resumeGame"), mStartToFallFunc));
	}

	/** Called by name from playCountDown: shows the count in data (0 = go, -1 = none). */
	public void _showCountDown(Object sender, Object data) {
		int n = (Integer) data;
		for (int i = 0; i < 4; i++) {
			mCountDown[i].setVisible(i == n);
		}
		if (n == 3) {
			SoundHelper.playSound(R.raw.snd_count_down_321go);
		}
	}

	public void startToFall() {
		mTouchLayer.buttonDetectionEnabled = true;
		if (!mGamePaused) {
			mStopFalling = false;
		}

		MainActivity.mainActivityHandler.post(new Runnable() {
			public void run() {
				Conf.adView.setVisibility(View.INVISIBLE);
			}
		});

		SoundHelper.startMusic();
	}

	public void onFallingCheck(float dt) {
		if (false == mStopFalling) {
			mFallingCount--;
			if (mFallingCount <= 0) {
				if (mSink.moveBlockDown(-1)) {
					mFallingCount = mCurrFallingSpeed;
					// Landed: 60 more frames before the block locks.
					if (false == mSink.canMove(3).can) {
						mLastFalling = true;
						mFallingCount = 60;
					}
				} else {
					if (mLastFalling) {
						processBlockTransition();
						SoundHelper.playSound(R.raw.snd_hit_bottom);
					} else {
						mLastFalling = true;
						mFallingCount = 60;
					}
				}
			}
		}
	}

	/** Locks the falling block and brings in the next one, or ends the game. */
	protected void processBlockTransition() {
		mLastFalling = false;
		mStopFalling = true;
		mTouchLayer.buttonDetectionEnabled = false;
		// The sink calls startToFall once the cleared lines are gone.
		if (mSink.putCurrBlockBitToSink(mStartToFallFunc)) {
			mSink.putBlockStartPosition(getOneFromNextBlocks());
			mFallingCount = mCurrFallingSpeed;
			mHeld = false;
			mRotateCount = 0;
		} else {
			gameOver();
		}
	}

	/** Takes the first of the next blocks and queues a new random one. */
	public BlockT getOneFromNextBlocks() {
		// Still our child: putting it into the sink takes it away (and its slide actions).
		BlockT block = mNextBlocks.remove(0);
		addNextBlock(getRandomBlock());
		return block;
	}

	private void addNextBlock(BlockT block) {
		mNextBlocks.add(block);
		addChild(block);
		for (int i = 0; i < mNextBlocks.size(); i++) {
			putBlockCenter(mNextBlocks.get(i), mLayout.get("NextBlock"), NEXT_COUNT, i, 0.5f,
					i < mNextBlocks.size() - 1);
		}
	}

	public BlockT getRandomBlock() {
		return newBlock(BlockBOM.sRandom.nextInt(BlockBOM.sPatterns.length));
	}

	private BlockT newBlock(int patternIdx) {
		return new BlockT(patternIdx, BlockBOM.getPatternIdx2(patternIdx), mSink.bitSize);
	}

	/** Centres the block, scaled, in slot idx (from the top) of area split in dividedBy rows. */
	private void putBlockCenter(Block block, CGRect area, int dividedBy, int idx, float scale,
			boolean withAnimation) {
		float height = area.size.height / dividedBy;
		float adjust = block.shiftOrg ? mSink.bitSize.width / 2.0f * scale : 0;
		CGPoint p = CGPoint.ccp(area.origin.x + area.size.width / 2.0f - adjust, area.origin.y
				+ height / 2.0f + (dividedBy - idx - 1) * height - adjust);
		if (withAnimation) {
			block.runAction(CCMoveTo.action(0.3f, p));
			block.runAction(CCScaleTo.action(0.3f, scale));
		} else {
			block.setPosition(p);
			block.setScale(scale);
		}
	}

	/*
	 * Scoring
	 */
	public int inquiryScores(int lines) {
		return mScoreTable[lines] * mLevel;
	}

	public int inquiryComboScores(int comboTimes, int lines) {
		// Combos score from the second one on, e.g. 3 combos of 2 lines at level 1 give 300.
		return (comboTimes <= 1) ? 0 : comboTimes * 50 * lines * mLevel;
	}

	public void increaseScores(int lines, int score) {
		mScores += inquiryScores(lines) + score;
		mScoresLabel.setString(String.format("%7d", mScores));
		mLines += lines;
		mLinesLabel.setString(String.format("%7d", mLines));
		int lv = mStartLevel + mLines / mEveryNLines;
		if (lv > mLevel) {
			mLevel = lv;
			mLevelLabel.setString(String.format("%7d", mLevel));
			mCurrFallingSpeed = mSpeedTable[Math.min(mLevel, mSpeedTable.length) - 1];
			SoundHelper.playSound(R.raw.snd_levelup);
			if (lines != 5) {
				mSink.showImageAtHeader("game", "level_up");
			}
		}
		if (lines == 5) {
			mSink.showImageAtHeader("game", "perfect");
		}
	}

	/*
	 * Operation callback
	 */
	public void turnBlock() {
		if (Conf.blockTurnLeft) {
			turnBlockLeft();
		} else {
			turnBlockRight();
		}
	}

	// The sink plays the rotate sounds.
	public void turnBlockLeft() {
		if (!mStopFalling && mSink.turnBlockLeft()) {
			mRotateCount++;
		}
	}

	public void turnBlockRight() {
		if (!mStopFalling && mSink.turnBlockRight()) {
			mRotateCount++;
		}
	}

	public void moveBlockLeft() {
		// 1 and 2 tell tryTurnMoveBlockI the direction: 1 for left, 2 for right.
		if (!mStopFalling && !mSink.moveBlockLeft() && Conf.autoRotate) {
			mSink.tryTurnMoveBlockI(1);
		}
	}

	public void moveBlockRight() {
		if (!mStopFalling && !mSink.moveBlockRight() && Conf.autoRotate) {
			mSink.tryTurnMoveBlockI(2);
		}
	}

	public void moveBlockHorizontal(int shift) {
		if (!mStopFalling && !mSink.moveBlockHorizontal(shift) && Conf.autoRotate) {
			mSink.tryTurnMoveBlockI(shift > 0 ? 2 : 1);
		}
	}

	public void moveBlockDown(int shift) {
		if (!mStopFalling) {
			mSink.moveBlockDown(shift);
		}
	}

	public void dropBlockDown() {
		if (!mStopFalling) {
			mScores += 20;
			mSink.dropBlockDown();
			processBlockTransition();
			SoundHelper.playSound(R.raw.snd_drop_down);
			mScoresLabel.setString(String.format("%7d", mScores));
		}
	}

	public void transformBlock() {
		if (!mStopFalling) {
			// The shape is swapped at its smallest scale, between the shrink and the regrow.
			mSink.currBlock.runAction(CCSequence.actions(CCScaleTo.action(0.1f, 0.1f),
					CCCallFuncND.action(this, "_transformBlock", mSink.currBlock),
					CCScaleTo.action(0.1f, 1f)));
		}
	}

	/** Called by name from transformBlock; skipped when that block has landed meanwhile. */
	public void _transformBlock(Object sender, Object block) {
		if (block == mSink.currBlock) {
			mSink.transformBlock();
		}
	}

	/** Swaps the falling block with the held one (or the next one), once per block. */
	public void holdBlock() {
		if (mHeld || mStopFalling) {
			return;
		}
		mHeld = true;

		BlockT block;
		if (mHoldBlock == null) {
			block = getOneFromNextBlocks();
		} else {
			removeChild(mHoldBlock, true);
			block = newBlock(mHoldIdx);
		}
		mHoldBlock = mSink.switchCurrBlock(block);
		mHoldIdx = ((BlockT) mHoldBlock).getPatternIdx();
		// from sink to scene coordinates, then into the hold area
		mHoldBlock.setPosition(CGPoint.ccpAdd(mHoldBlock.getPosition(), mSink.getPosition()));
		addChild(mHoldBlock);
		putBlockCenter(mHoldBlock, mLayout.get("HoldBlock"), 1, 0, 0.6f, true);

		mFallingCount = mCurrFallingSpeed;
		mLastFalling = false;
		mRotateCount = 0;
	}

	/*
	 * Pause and resume
	 */
	public void pauseGame() {
		// Also ignored during a countdown, which counts as paused.
		if (mGamePaused) {
			return;
		}
		mGamePaused = true;
		mStopFalling = true;
		mTouchLayer.buttonDetectionEnabled = false;
		showPauseLayer();

		MainActivity.mainActivityHandler.post(new Runnable() {
			public void run() {
				Conf.adView.setVisibility(View.VISIBLE);
			}
		});
		SoundHelper.pauseMusic();
	}

	/** Called at the end of the countdown, just before startToFall. */
	public void resumeGame() {
		mGamePaused = false;
	}

	public boolean isGamePaused() {
		return mGamePaused;
	}

	private void showPauseLayer() {
		CGSize ws = CCDirector.sharedDirector().displaySize();
		mPsBackground.setPosition(0, 0);
		mPsPaused.setPosition((ws.width - mPsPaused.getContentSize().width) / 2, ws.height / 100 * 72);
		mPsResume.setPosition((ws.width - mPsResume.getContentSize().width) / 2, ws.height / 100 * 55);
		mPsOptions.setPosition((ws.width - mPsOptions.getContentSize().width) / 2, ws.height / 100 * 42);
		mPsMainMenu.setPosition((ws.width - mPsMainMenu.getContentSize().width) / 2, ws.height / 100 * 29);
		mPsLayer.setIsTouchEnabled(true);
	}

	/*
	 * Game over
	 */
	public void gameOver() {
		mStopFalling = true;
		Conf.openGameMode = null;
		mTouchLayer.buttonDetectionEnabled = false;

		playGameOverSound();
		// The overlay waits for the board's game-over animation.
		float delay = mSink.playGameOverAnimation();

		String key = "BestScore" + mGameLevel;
		int best = Integer.parseInt(Conf.loadSetting(key, "0"));
		boolean isBest = mScores > best;
		if (isBest) {
			best = mScores;
			Conf.saveSetting(key, String.valueOf(best));
		}
		mGoScore.setString(String.format("%7d", mScores));
		mGoBest.setString(String.format("%7d", best));
		mGoDifficulty.setString(getGameLevelString());

		CGSize ws = CCDirector.sharedDirector().displaySize();
		mGoBackground.setVisible(true);
		mGoBackground.runAction(CCSequence.actions(CCDelayTime.action(delay),
				CCMoveTo.action(0.0f, CGPoint.ccp(0.0f, ws.height)),
				CCMoveTo.action(0.3f, CGPoint.ccp(0.0f, 0.0f))));
		slideIn(mGoTitle, 0.3f + delay, centreX(mGoTitle), 76, true);
		slideIn(mGoScoreBrd, 1.3f + delay, centreX(mGoScoreBrd), 43, false);
		mGoScoreBrd.runAction(CCSequence.actions(CCDelayTime.action(1.8f + delay),
				CCCallFuncND.action(this, "playHighestScoreSound", Boolean.valueOf(isBest))));
		slideIn(mGoDifficulty, 1.8f + delay, centreX(mGoDifficulty), 67, false);
		slideIn(mGoScore, 2.0f + delay, ws.width / 100 * 48, 56, false);
		slideIn(mGoBest, 2.2f + delay, ws.width / 100 * 48, 49, false);
		slideIn(mGoSubmit, 2.4f + delay, centreX(mGoSubmit), 31, false);
		slideIn(mGoRetry, 2.6f + delay, centreX(mGoRetry), 21, false);
		slideIn(mGoMainMenu, 2.8f + delay, centreX(mGoMainMenu), 11, false);
		slideIn(mGoStar, 3.0f + delay, ws.width - mGoStar.getContentSize().width, 0, false);
		slideIn(mGoRateMe, 3.0f + delay, ws.width - mGoStar.getContentSize().width / 10.0f * 7
				- mGoRateMe.getContentSize().width, 0, false);

		mGoLayer.setIsTouchEnabled(true);
		MainActivity.mainActivityHandler.post(new Runnable() {
			public void run() {
				Conf.adView.setVisibility(View.VISIBLE);
			}
		});
		SoundHelper.pauseMusic();
	}

	private float centreX(CCNode node) {
		return (CCDirector.sharedDirector().displaySize().width - node.getContentSize().width) / 2.0f;
	}

	/** Shows an overlay widget and drops it from the top edge to (x, heightPercent of the screen). */
	private void slideIn(CCNode node, float delay, float x, float heightPercent, boolean bounce) {
		CGSize ws = CCDirector.sharedDirector().displaySize();
		CGPoint p = CGPoint.ccp(x, ws.height / 100.0f * heightPercent);
		CCFiniteTimeAction move = bounce ? CCEaseBounceOut.action(CCMoveTo.action(0.7f, p))
				: CCEaseExponentialIn.action(CCMoveTo.action(0.5f, p));
		node.setVisible(true);
		node.runAction(CCSequence.actions(CCDelayTime.action(delay),
				CCMoveTo.action(0.0f, CGPoint.ccp(x, ws.height)), move));
	}

	public void playGameOverSound() {
		SoundHelper.playSound(R.raw.snd_game_over);
	}

	/** Called by name when the score board has landed; data is the boxed isBest flag. */
	public void playHighestScoreSound(Object sender, Object data) {
		if (Boolean.TRUE.equals(data)) {
			SoundHelper.playSound(R.raw.snd_highest_score);
		}
	}

	/*
	 * State and options
	 */

	/**
	 * Stores the open game under "GameState" and returns it; null when this game is not the open
	 * one. Subclasses add their fields and store it again.
	 */
	public GameStateWrapper saveGameState() {
		if (Conf.openGameMode != this) {
			return null;
		}
		GameStateWrapper gsw = new GameStateWrapper();
		gsw.gameLevel = mGameLevel;
		gsw.level = mLevel;
		gsw.lines = mLines;
		gsw.scores = mScores;
		gsw.currFallingSpeed = mCurrFallingSpeed;
		gsw.held = mHeld;
		gsw.holdBlock = mHoldIdx;
		gsw.nextBlocks = new int[mNextBlocks.size()];
		for (int i = 0; i < mNextBlocks.size(); i++) {
			gsw.nextBlocks[i] = mNextBlocks.get(i).getPatternIdx();
		}
		mSink.saveState(gsw);
		Conf.saveSetting("GameState", SerializationHelper.serializeObjectToString(gsw));
		return gsw;
	}

	/** Applies options changed meanwhile (MainActivity.onStart). */
	public void reloadPreference() {
		if (Conf.isTouchPreferenceChanged) {
			boolean enabled = mTouchLayer.buttonDetectionEnabled;
			removeChild(mTouchLayer, true);
			mTouchLayer = new TouchLayer(this, mLayout);
			mTouchLayer.buttonDetectionEnabled = enabled;
			addChild(mTouchLayer, 1);
			Conf.isTouchPreferenceChanged = false;
		}
		mSink.setShadowPosition();
	}

	public String getGameLevelString() {
		return mGameLevel == 0 ? "- Classic : EASY -"
				: mGameLevel == 1 ? "- Classic : MEDIUM -"
						: mGameLevel == 2 ? "- Classic : ADVANCED -"
								: mGameLevel == 3 ? "- Classic : DIFFICULT -" : "";
	}

	protected CCScene newSameScene() {
		return new ClassicScene(mGameLevel);
	}

	/**
	 * Overlay of sprite buttons: a button turns gray while held and acts when released over it.
	 * Every touch stops here.
	 */
	protected abstract class ButtonLayer extends CCLayer {
		private CCSprite mPressedButton;

		protected abstract CCSprite[] getButtons();

		protected abstract void onButton(CCSprite button);

		private CCSprite hit(MotionEvent event) {
			CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
			for (CCSprite button : getButtons()) {
				if (CGRect.make(button.getPosition(), button.getContentSize()).contains(p.x, p.y)) {
					return button;
				}
			}
			return null;
		}

		@Override
		public boolean ccTouchesBegan(MotionEvent event) {
			mPressedButton = hit(event);
			if (mPressedButton != null) {
				mPressedButton.setColor(ccColor3B.ccGRAY);
			}
			return true;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event) {
			if (mPressedButton != null) {
				mPressedButton.setColor(hit(event) == mPressedButton ? ccColor3B.ccGRAY : ccColor3B.ccWHITE);
			}
			return true;
		}

		@Override
		public boolean ccTouchesEnded(MotionEvent event) {
			CCSprite button = mPressedButton;
			mPressedButton = null;
			if (button != null) {
				button.setColor(ccColor3B.ccWHITE);
				if (hit(event) == button) {
					SoundHelper.playSound(R.raw.snd_select_item);
					onButton(button);
				}
			}
			return true;
		}
	}

	public class GameOverLayer extends ButtonLayer {
		@Override
		protected CCSprite[] getButtons() {
			return new CCSprite[] { mGoSubmit, mGoRetry, mGoMainMenu, mGoStar, mGoRateMe };
		}

		@Override
		protected void onButton(CCSprite button) {
			if (button == mGoSubmit) {
				// Scoreloop and the progress dialog run on the main activity's handler.
				MainActivity.mainActivityHandler.post(new Runnable() {
					public void run() {
						ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf(mScores),
								Integer.valueOf(mGameLevel));
						Conf.saveSetting("LastGameLevel", String.valueOf(mGameLevel));
						Conf.gameLevel = mGameLevel;
						MainActivity ma = (MainActivity) CCDirector.sharedDirector().getActivity();
						ma.showProgressDialog();
					}
				});
			} else if (button == mGoRetry) {
				MainActivity.replaceScene(newSameScene());
			} else if (button == mGoMainMenu) {
				MainActivity.replaceScene(new MenuScene());
			} else {
				// the app's market page
				Activity mainActivity = CCDirector.sharedDirector().getActivity();
				mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.brirato.BlockTransformers")));
			}
		}
	}

	public class PauseLayer extends ButtonLayer {
		@Override
		protected CCSprite[] getButtons() {
			return new CCSprite[] { mPsResume, mPsOptions, mPsMainMenu };
		}

		@Override
		protected void onButton(CCSprite button) {
			if (button == mPsResume) {
				// The widgets go back to the top edge before the countdown restarts play.
				float h = CCDirector.sharedDirector().displaySize().height;
				mPsBackground.setPosition(0, h);
				mPsPaused.setPosition(0, h);
				mPsResume.setPosition(0, h);
				mPsOptions.setPosition(0, h);
				mPsMainMenu.setPosition(0, h);
				mPsLayer.setIsTouchEnabled(false);
				playCountDown(0.0f);
			} else if (button == mPsOptions) {
				Activity mainActivity = CCDirector.sharedDirector().getActivity();
				mainActivity.startActivity(new Intent(mainActivity, OptionsActivity.class));
			} else {
				CCTextureCache.sharedTextureCache().removeUnusedTextures();
				// pushScene keeps this paused game beneath the menu, for Continue.
				CCDirector.sharedDirector().pushScene(CCFadeTransition.transition(1, new MenuScene()));
			}
		}
	}
}
