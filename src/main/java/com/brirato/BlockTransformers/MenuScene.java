/*
 * Builds the game's start menu as one cocos2d scene holding four panels (main menu, difficulty,
 * speed and stage list), all created in the constructor and shown or hidden by sliding them a full
 * screen width. Panels that aren't showing are parked one display width to the right, and each
 * transition method moves the outgoing panel left or right while moving the incoming one into view
 * and setting whichPlace. The nested touch layer reads whichPlace to decide which sprites can be
 * hit. A press records the touched sprite, dragging grays it only while the finger stays on it,
 * and a release on that same sprite runs its action. Stage buttons come in two sets of eight that
 * swap roles on every page scroll, so the visible set can always be reached through the same
 * arrays.
 */
package com.brirato.BlockTransformers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class MenuScene extends CCScene {

	/**
	 * Values of whichPlace, one per panel; the touch handlers and transition methods compare
	 * against these to know which set of sprites is on screen.
	 */
	static final int MAINMENU = 0;
	static final int DIFFICULTY = 1;
	static final int SPEED = 2;
	static final int STAGE = 3;
	/**
	 * Number of stage buttons on one page of the stage list; also the size of every stage widget
	 * array and the divisor that turns a stage index into a page number.
	 */
	static final int ITEM_IN_PAGE = 8;

	/**
	 * Current panel; written only by the transition methods, read by all three touch handlers, so
	 * it must change together with the sprite movement or touches would hit sprites that are off
	 * screen.
	 */
	public int whichPlace = MAINMENU;

	/**
	 * The main-menu sprite that was chosen (classic, raising or stage), compared by reference in
	 * the difficulty handler to pick the level numbers and the next step.
	 */
	public CCSprite mGameMode = null;
	/**
	 * Level value handed to the game scenes: the difficulty panel sets 0 to 3 for classic and 4 to
	 * 7 for raising, and the stage path passes 8 directly instead of using this field.
	 */
	public int mGameLevel;

	private CCSprite mIcon;
	private CCSprite mClassic;
	private CCSprite mRaising;
	private CCSprite mStage;
	private CCSprite mContinue;
	private CCSprite mScores;
	private CCSprite mOptions;
	private CCSprite mHelp;
	private CCSprite mShare;
	private CCSprite mTutorial;
	private CCSprite mStar;
	private CCSprite mLevel;
	private CCSprite mEasy;
	private CCSprite mMedium;
	private CCSprite mAdvanced;
	private CCSprite mDifficult;
	private CCSprite mBack;
	private CCSprite mSpeed;
	private CCSprite mSpeed1;
	private CCSprite mSpeed2;
	private CCSprite mSpeed3;
	private CCSprite mSpeed4;
	private CCSprite mSpeed5;
	private CCSprite mSpeed6;
	private CCSprite mSpeed7;
	private CCSprite mSpeed8;
	private CCSprite mSpeed9;
	private CCSprite mBack2;
	private CCSprite mArrowUp;
	private CCSprite mArrowDn;
	private CCSprite mBack3;

	/**
	 * Stage count reported by Stage.getTotalStage(); used to size mStageScores and to compute how
	 * many pages exist.
	 */
	private int mTotalStage;
	/**
	 * Index of the last stage counted as cleared, -1 when none; stage index n is playable only
	 * when n <= mStageProgress + 1, so with -1 only stage 0 opens.
	 */
	private int mStageProgress;
	/**
	 * Zero-based page of the stage list that is on screen; goStagePage changes it by one per arrow
	 * press.
	 */
	private int mCurrStagePage;
	/**
	 * Saved score per stage index, -1 meaning no score yet; a -1 entry shows dashes on an unlocked
	 * stage and no stars.
	 */
	private int[] mStageScores;

	/**
	 * Widgets of the stage page currently on screen, indexed by row with row 0 at the bottom;
	 * goStagePage swaps these references with the hidden set below after starting each scroll.
	 */
	private CCSprite[] mStageBtns;
	private CCLabelAtlas[] mStageLbls;
	private CCSprite[] mStageLocks;
	private CCLabelAtlas[] mStageStars;

	/**
	 * Second, off-screen set of stage widgets; goStagePage fills it with the incoming page, slides
	 * it in, then swaps it with the visible set so the old page becomes the new hidden set.
	 */
	private CCSprite[] mStageHideBtns;
	private CCLabelAtlas[] mStageHideLbls;
	private CCSprite[] mStageHideLocks;
	private CCLabelAtlas[] mStageHideStars;

	/**
	 * Creates every sprite of all four panels up front and adds them as children, so transitions
	 * only move nodes and never create them.
	 */
	public MenuScene() {
		CGSize ws = CCDirector.sharedDirector().displaySize();
		// Background added first so every later child is drawn above it.
		CCSprite sprite = ViewHelper.loadSprite("menu_background.jpg", true, true);
		addChild(sprite);

		// Main-menu sprites are centred horizontally with x = (width - spriteWidth) / 2; heights
		// are percentages of the display height.
		mIcon = ViewHelper.loadSprite("menu", "main_menu_icon");
		mIcon.setPosition((ws.width - mIcon.getContentSize().width) / 2,
				ws.height / 100 * 60);
		addChild(mIcon);

		// The three mode buttons sit lower when a game is open, making room for Continue: classic
		// at 46%, raising at 35%, stage at 24% instead of 43%, 30% and 17%; on an 800 pixel
		// display classic lands at 800 / 100 * 43 = 344 without Continue.
		mClassic = ViewHelper.loadSprite("menu", "mi_classic");
		mClassic.setPosition((ws.width - mClassic.getContentSize().width) / 2,
				ws.height / 100 * (Conf.openGameMode == null ? 43 : 46));
		addChild(mClassic);

		mRaising = ViewHelper.loadSprite("menu", "mi_raising");
		mRaising.setPosition((ws.width - mRaising.getContentSize().width) / 2,
				ws.height / 100 * (Conf.openGameMode == null ? 30 : 35));
		addChild(mRaising);

		mStage = ViewHelper.loadSprite("menu", "mi_stage");
		mStage.setPosition((ws.width - mStage.getContentSize().width) / 2,
				ws.height / 100 * (Conf.openGameMode == null ? 17 : 24));
		addChild(mStage);

		// Without an open game, Continue is placed one width off to the right, and the transitions
		// move it only when openGameMode is set, so it stays out of view and cannot be hit.
		mContinue = ViewHelper.loadSprite("menu", "mi_continue");
		mContinue.setPosition((ws.width - mContinue.getContentSize().width)
				/ 2 + (Conf.openGameMode == null ? ws.width : 0),
				ws.height / 100 * 13);
		addChild(mContinue);

		// Five icons along the bottom edge at 0%, 20%, 40%, 60% and 80% of the display width, all
		// at y 0.
		mScores = ViewHelper.loadSprite("menu", "icon_scores");
		mScores.setPosition(ws.width / 100 * 40, 0);
		addChild(mScores);

		mOptions = ViewHelper.loadSprite("menu", "icon_options");
		mOptions.setPosition(ws.width / 100 * 60, 0);
		addChild(mOptions);

		mHelp = ViewHelper.loadSprite("menu", "icon_help");
		mHelp.setPosition(ws.width / 100 * 80, 0);
		addChild(mHelp);

		mShare = ViewHelper.loadSprite("menu", "icon_share");
		mShare.setPosition(ws.width / 100 * 20, 0);
		addChild(mShare);

		mTutorial = ViewHelper.loadSprite("menu", "icon_tutorial");
		mTutorial.setPosition(ws.width / 100 * 0, 0);
		addChild(mTutorial);

		// The star repeats forever: it waits 2 s, tints to gray in 0.3 s and back to white in 0.3
		// s, a 2.6 s cycle.
		mStar = ViewHelper.loadSprite("menu", "star");
		mStar.setPosition(ws.width / 100 * 80, ws.height / 100 * 52);
		mStar.runAction(CCRepeatForever.action(CCSequence.actions(
				CCDelayTime.action(2.0f),
				CCTintTo.action(0.3f, ccColor3B.ccc3(128, 128, 128)),
				CCTintTo.action(0.3f, ccColor3B.ccc3(255, 255, 255)))));
		addChild(mStar);

		// Difficulty panel sprites start one display width to the right (the + ws.width term) so
		// enterDifficultyPlace can slide them in by moving them left one width.
		mLevel = ViewHelper.loadSprite("menu", "level");
		mLevel.setPosition(
				(ws.width - mLevel.getContentSize().width) / 2 + ws.width,
				ws.height / 100 * 74);
		addChild(mLevel);

		mEasy = ViewHelper.loadSprite("menu", "mi_easy");
		mEasy.setPosition(
				(ws.width - mEasy.getContentSize().width) / 2 + ws.width,
				ws.height / 100 * 59);
		addChild(mEasy);

		mMedium = ViewHelper.loadSprite("menu", "mi_medium");
		mMedium.setPosition(
				(ws.width - mMedium.getContentSize().width) / 2 + ws.width,
				ws.height / 100 * 46);
		addChild(mMedium);

		mAdvanced = ViewHelper.loadSprite("menu", "mi_advanced");
		mAdvanced.setPosition(
				(ws.width - mAdvanced.getContentSize().width) / 2 + ws.width,
				ws.height / 100 * 33);
		addChild(mAdvanced);

		mDifficult = ViewHelper.loadSprite("menu", "mi_difficult");
		mDifficult.setPosition((ws.width - mDifficult.getContentSize().width)
				/ 2 + ws.width, ws.height / 100 * 20);
		addChild(mDifficult);

		// Back buttons sit in the lower-left corner of their panel, shifted off screen like the
		// rest of that panel.
		mBack = ViewHelper.loadSprite("menu", "mi_back");
		mBack.setPosition(0 + ws.width, ws.height / 100 * 0);
		addChild(mBack);

		// Speed panel also starts one width to the right; enterSpeedPlace slides it in.
		mSpeed = ViewHelper.loadSprite("menu", "speed");
		mSpeed.setPosition(
				(ws.width - mSpeed.getContentSize().width) / 2 + ws.width,
				ws.height / 100 * 74);
		addChild(mSpeed);

		// Speed buttons form two columns with equal gaps, all measured with mSpeed1's width: gap g
		// = (width - 2 * buttonWidth) / 3, left column at x = g, right column at x = 2g +
		// buttonWidth; with width 480 and button 150, g = 60, so x is 60 and 270 and the right
		// button ends at 420, leaving a 60 gap. Odd speeds go right and even speeds left, stepping
		// down 7% per button from 63% to 7%.
		mSpeed1 = ViewHelper.loadSprite("menu", "speed_1");
		mSpeed1.setPosition(
				(ws.width - 2 * mSpeed1.getContentSize().width) / 3 * 2
						+ mSpeed1.getContentSize().width + ws.width,
				ws.height / 100 * 63);
		addChild(mSpeed1);

		mSpeed2 = ViewHelper.loadSprite("menu", "speed_2");
		mSpeed2.setPosition((ws.width - 2 * mSpeed1.getContentSize().width) / 3
				+ ws.width, ws.height / 100 * 56);
		addChild(mSpeed2);

		mSpeed3 = ViewHelper.loadSprite("menu", "speed_3");
		mSpeed3.setPosition(
				(ws.width - 2 * mSpeed1.getContentSize().width) / 3 * 2
						+ mSpeed1.getContentSize().width + ws.width,
				ws.height / 100 * 49);
		addChild(mSpeed3);

		mSpeed4 = ViewHelper.loadSprite("menu", "speed_4");
		mSpeed4.setPosition((ws.width - 2 * mSpeed1.getContentSize().width) / 3
				+ ws.width, ws.height / 100 * 42);
		addChild(mSpeed4);

		mSpeed5 = ViewHelper.loadSprite("menu", "speed_5");
		mSpeed5.setPosition(
				(ws.width - 2 * mSpeed1.getContentSize().width) / 3 * 2
						+ mSpeed1.getContentSize().width + ws.width,
				ws.height / 100 * 35);
		addChild(mSpeed5);

		mSpeed6 = ViewHelper.loadSprite("menu", "speed_6");
		mSpeed6.setPosition((ws.width - 2 * mSpeed1.getContentSize().width) / 3
				+ ws.width, ws.height / 100 * 28);
		addChild(mSpeed6);

		mSpeed7 = ViewHelper.loadSprite("menu", "speed_7");
		mSpeed7.setPosition(
				(ws.width - 2 * mSpeed1.getContentSize().width) / 3 * 2
						+ mSpeed1.getContentSize().width + ws.width,
				ws.height / 100 * 21);
		addChild(mSpeed7);

		mSpeed8 = ViewHelper.loadSprite("menu", "speed_8");
		mSpeed8.setPosition((ws.width - 2 * mSpeed1.getContentSize().width) / 3
				+ ws.width, ws.height / 100 * 14);
		addChild(mSpeed8);

		mSpeed9 = ViewHelper.loadSprite("menu", "speed_9");
		mSpeed9.setPosition(
				(ws.width - 2 * mSpeed1.getContentSize().width) / 3 * 2
						+ mSpeed1.getContentSize().width + ws.width,
				ws.height / 100 * 7);
		addChild(mSpeed9);

		mBack2 = ViewHelper.loadSprite("menu", "mi_back");
		mBack2.setPosition(0 + ws.width, ws.height / 100 * 0);
		addChild(mBack2);

		// The touch layer is added after the main, difficulty and speed sprites and before the
		// arrows, back button and stage widgets, which fixes the drawing order of these children.
		addChild(new MenuLayer());

		// Arrows, third back button and all stage widgets start parked at (0, display height);
		// enterStagePlace and goStagePage give them their real positions before they are shown.
		mArrowUp = ViewHelper.loadSprite("menu", "mi_button_up");
		mArrowUp.setPosition(0, ws.height);
		addChild(mArrowUp);

		mArrowDn = ViewHelper.loadSprite("menu", "mi_button_dn");
		mArrowDn.setPosition(0, ws.height);
		addChild(mArrowDn);

		mBack3 = ViewHelper.loadSprite("menu", "mi_back");
		mBack3.setPosition(0 + ws.width, ws.height / 100 * 0);
		addChild(mBack3);

		// Stage progress comes from the saved setting with -1 as the default; Integer.parseInt
		// throws if the stored text isn't a number.
		mTotalStage = Stage.getTotalStage();
		mStageProgress = Integer.parseInt(Conf.loadSetting("StageProgress",
				"-1"));
		// the stage after the last cleared one must still exist
		if (mStageProgress >= mTotalStage - 1)
			mStageProgress = mTotalStage - 2;

		// Opens the stage list on the page that holds the next playable stage: progress -1 gives
		// (0) / 8 = page 0, progress 7 gives 8 / 8 = page 1, where stage index 8 is the first row.
		mCurrStagePage = (mStageProgress + 1) / ITEM_IN_PAGE;

		// Scores are stored as one comma-separated string; the default "-1" splits into a single
		// -1 entry.
		String[] strs = Conf.loadSetting("StageScores", "-1").split(",");
		mStageScores = new int[mTotalStage];
		// Stages past the end of the stored list get -1; for example "3,1" with five stages gives
		// [3, 1, -1, -1, -1]. An empty or non-numeric entry makes parseInt throw.
		for (int i = 0; i < mTotalStage; i++) {
			mStageScores[i] = i >= strs.length ? -1 : Integer
					.parseInt(strs[i]);
		}

		// Both stage widget sets get ITEM_IN_PAGE entries each, independent of the total stage
		// count.
		mStageBtns = new CCSprite[ITEM_IN_PAGE];
		mStageLbls = new CCLabelAtlas[ITEM_IN_PAGE];
		mStageLocks = new CCSprite[ITEM_IN_PAGE];
		mStageStars = new CCLabelAtlas[ITEM_IN_PAGE];

		mStageHideBtns = new CCSprite[ITEM_IN_PAGE];
		mStageHideLbls = new CCLabelAtlas[ITEM_IN_PAGE];
		mStageHideLocks = new CCSprite[ITEM_IN_PAGE];
		mStageHideStars = new CCLabelAtlas[ITEM_IN_PAGE];

		// Each row builds a button, a number label, a lock and a star label for both the visible
		// and the hidden set; labels start empty and the two atlases are scaled through
		// ViewHelper.scaleSprite.
		for (int i = 0; i < ITEM_IN_PAGE; i++) {
			mStageBtns[i] = ViewHelper.loadSprite("menu", "mi_button");
			mStageBtns[i].setPosition(0, ws.height);
			addChild(mStageBtns[i]);

			mStageLbls[i] = ViewHelper.getLabelAtlas();
			ViewHelper.scaleSprite(mStageLbls[i]);
			mStageLbls[i].setPosition(0, ws.height);
			mStageLbls[i].setString("");
			addChild(mStageLbls[i]);

			mStageLocks[i] = ViewHelper.loadSprite("menu", "mi_button_lock");
			mStageLocks[i].setPosition(0, ws.height);
			addChild(mStageLocks[i]);

			mStageStars[i] = ViewHelper.getStarAtlas();
			ViewHelper.scaleSprite(mStageStars[i]);
			mStageStars[i].setPosition(0, ws.height);
			mStageStars[i].setString("");
			addChild(mStageStars[i]);

			mStageHideBtns[i] = ViewHelper.loadSprite("menu", "mi_button");
			mStageHideBtns[i].setPosition(0, ws.height);
			addChild(mStageHideBtns[i]);

			mStageHideLbls[i] = ViewHelper.getLabelAtlas();
			ViewHelper.scaleSprite(mStageHideLbls[i]);
			mStageHideLbls[i].setPosition(0, ws.height);
			mStageHideLbls[i].setString("");
			addChild(mStageHideLbls[i]);

			mStageHideLocks[i] = ViewHelper.loadSprite("menu",
					"mi_button_lock");
			mStageHideLocks[i].setPosition(0, ws.height);
			addChild(mStageHideLocks[i]);

			mStageHideStars[i] = ViewHelper.getStarAtlas();
			ViewHelper.scaleSprite(mStageHideStars[i]);
			mStageHideStars[i].setPosition(0, ws.height);
			mStageHideStars[i].setString("");
			addChild(mStageHideStars[i]);
		}
	}

	/**
	 * Starts the menu music each time the scene is entered, after super.onEnter() has run the
	 * framework's own enter handling.
	 */
	@Override
	public void onEnter() {
		super.onEnter();

		SoundHelper.prepareMusic(R.raw.music_header);
		SoundHelper.startMusic();
	}

	// //////////////////////////////////////////////////////////
	// MenuLayer
	// //////////////////////////////////////////////////////////
	public class MenuLayer extends CCLayer {

		/**
		 * Sprite under the finger when the touch began, or null; ccTouchesMoved and ccTouchesEnded
		 * act only on this sprite, and ccTouchesEnded clears it.
		 */
		CCSprite mPressedButton = null;
		/**
		 * Label of the pressed stage button, set together with mPressedButton for stage rows.
		 */
		CCLabelAtlas mPressedButtonLbl = null;
		/**
		 * Set while the help dialog is open so a second tap on help does not open another; cleared
		 * by the dialog's cancel listener.
		 */
		boolean mHelpDialogShowed = false;

		/**
		 * Touch input has to be enabled for the layer to receive the ccTouches callbacks below.
		 */
		public MenuLayer() {
			setIsTouchEnabled(true);
		}

		/**
		 * Picks the pressed sprite among those of the current panel only, then calls
		 * ccTouchesMoved to gray it, so its return value is false when nothing was hit.
		 */
		@Override
		public boolean ccTouchesBegan(MotionEvent event) {
			// Touch coordinates are converted to GL space so they can be compared with node
			// positions; each hit rectangle is built from a node's position and content size,
			// which treats the position as the node's lower-left corner.
			CGPoint p = CCDirector.sharedDirector().convertToGL(
					CGPoint.ccp(event.getX(), event.getY()));
			// Within a panel the checks run in order and the first hit wins, so overlapping
			// sprites resolve to the earlier one in the chain.
			if (whichPlace == MAINMENU) {
				if (CGRect.make(mClassic.getPosition(),
						mClassic.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mClassic;
				} else if (CGRect.make(mRaising.getPosition(),
						mRaising.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mRaising;
				} else if (CGRect.make(mStage.getPosition(),
						mStage.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mStage;
				} else if (CGRect.make(mContinue.getPosition(),
						mContinue.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mContinue;
				} else if (CGRect.make(mScores.getPosition(),
						mScores.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mScores;
				} else if (CGRect.make(mOptions.getPosition(),
						mOptions.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mOptions;
				} else if (CGRect.make(mHelp.getPosition(),
						mHelp.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mHelp;
				} else if (CGRect.make(mShare.getPosition(),
						mShare.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mShare;
				} else if (CGRect.make(mTutorial.getPosition(),
						mTutorial.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mTutorial;
				} else if (CGRect.make(mStar.getPosition(),
						mStar.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mStar;
				}
			} else if (whichPlace == DIFFICULTY) {
				if (CGRect.make(mEasy.getPosition(), mEasy.getContentSize())
						.contains(p.x, p.y)) {
					mPressedButton = mEasy;
				} else if (CGRect.make(mMedium.getPosition(),
						mMedium.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mMedium;
				} else if (CGRect.make(mAdvanced.getPosition(),
						mAdvanced.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mAdvanced;
				} else if (CGRect.make(mDifficult.getPosition(),
						mDifficult.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mDifficult;
				} else if (CGRect.make(mBack.getPosition(),
						mBack.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mBack;
				}
			} else if (whichPlace == SPEED) {
				if (CGRect.make(mSpeed1.getPosition(), mSpeed1.getContentSize())
						.contains(p.x, p.y)) {
					mPressedButton = mSpeed1;
				} else if (CGRect.make(mSpeed2.getPosition(),
						mSpeed2.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mSpeed2;
				} else if (CGRect.make(mSpeed3.getPosition(),
						mSpeed3.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mSpeed3;
				} else if (CGRect.make(mSpeed4.getPosition(),
						mSpeed4.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mSpeed4;
				} else if (CGRect.make(mSpeed5.getPosition(),
						mSpeed5.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mSpeed5;
				} else if (CGRect.make(mSpeed6.getPosition(),
						mSpeed6.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mSpeed6;
				} else if (CGRect.make(mSpeed7.getPosition(),
						mSpeed7.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mSpeed7;
				} else if (CGRect.make(mSpeed8.getPosition(),
						mSpeed8.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mSpeed8;
				} else if (CGRect.make(mSpeed9.getPosition(),
						mSpeed9.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mSpeed9;
				} else if (CGRect.make(mBack2.getPosition(),
						mBack2.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mBack2;
				}
			} else if (whichPlace == STAGE) {
				// Arrows are checked together with their visibility, because a hidden arrow still
				// sits at its slot and would otherwise catch taps on the first or last page.
				if (CGRect.make(mArrowUp.getPosition(),
						mArrowUp.getContentSize()).contains(p.x, p.y)
						&& mArrowUp.getVisible() == true) {
					mPressedButton = mArrowUp;
				} else if (CGRect.make(mArrowDn.getPosition(),
						mArrowDn.getContentSize()).contains(p.x, p.y)
						&& mArrowDn.getVisible() == true) {
					mPressedButton = mArrowDn;
				} else if (CGRect.make(mBack3.getPosition(),
						mBack3.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mBack3;
				} else {
					// Row i shows stage index page * 8 + (8 - i) - 1, so row 0 (bottom) holds the
					// last stage of the page and row 7 (top) the first; on page 1, row 0 is stage
					// 15 and row 7 is stage 8.
					for (int i = 0; i < ITEM_IN_PAGE; i++)
						if (CGRect.make(mStageBtns[i].getPosition(),
								mStageBtns[i].getContentSize()).contains(p.x,
								p.y)) {
							int stageNo = (mCurrStagePage * ITEM_IN_PAGE)
									+ (ITEM_IN_PAGE - i) - 1;
							// A locked stage (index above mStageProgress + 1) leaves both fields
							// null, so the press is ignored and no gray feedback appears.
							mPressedButton = stageNo > mStageProgress + 1 ? null
									: mStageBtns[i];
							mPressedButtonLbl = stageNo > mStageProgress + 1 ? null
									: mStageLbls[i];
						}
				}
			}

			// Reuses the drag logic so the pressed sprite turns gray immediately on touch down.
			return this.ccTouchesMoved(event);
		}

		/**
		 * Gives press feedback: the pressed sprite is gray while the finger is inside it, and once
		 * the finger leaves, every button of the current panel is reset to white.
		 */
		@Override
		public boolean ccTouchesMoved(MotionEvent event) {
			boolean rtn = true;

			// Returns false when no press is in progress, which is also what ccTouchesBegan passes
			// on for a touch that missed every button.
			if (mPressedButton == null) {
				rtn = false;
			} else {
				CGPoint p = CCDirector.sharedDirector().convertToGL(
						CGPoint.ccp(event.getX(), event.getY()));
				// Each branch grays a sprite only if the finger is inside it and it is the one
				// pressed at touch down, so sliding onto a different button never highlights it.
				if (whichPlace == MAINMENU) {
					if (CGRect.make(mClassic.getPosition(),
							mClassic.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mClassic) {
						mClassic.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mRaising.getPosition(),
							mRaising.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mRaising) {
						mRaising.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mStage.getPosition(),
							mStage.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mStage) {
						mStage.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mContinue.getPosition(),
							mContinue.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mContinue) {
						mContinue.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mScores.getPosition(),
							mScores.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mScores) {
						mScores.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mOptions.getPosition(),
							mOptions.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mOptions) {
						mOptions.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mHelp.getPosition(),
							mHelp.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mHelp) {
						mHelp.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mShare.getPosition(),
							mShare.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mShare) {
						mShare.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mTutorial.getPosition(),
							mTutorial.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mTutorial) {
						mTutorial.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mStar.getPosition(),
							mStar.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mStar) {
						mStar.setColor(ccColor3B.ccGRAY);
					} else {
						mClassic.setColor(ccColor3B.ccWHITE);
						mRaising.setColor(ccColor3B.ccWHITE);
						mStage.setColor(ccColor3B.ccWHITE);
						mContinue.setColor(ccColor3B.ccWHITE);
						mScores.setColor(ccColor3B.ccWHITE);
						mOptions.setColor(ccColor3B.ccWHITE);
						mHelp.setColor(ccColor3B.ccWHITE);
						mShare.setColor(ccColor3B.ccWHITE);
						mTutorial.setColor(ccColor3B.ccWHITE);
						mStar.setColor(ccColor3B.ccWHITE);
					}
				} else if (whichPlace == DIFFICULTY) {
					if (CGRect.make(mEasy.getPosition(), mEasy.getContentSize())
							.contains(p.x, p.y)
							&& mPressedButton == mEasy) {
						mEasy.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mMedium.getPosition(),
							mMedium.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mMedium) {
						mMedium.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mAdvanced.getPosition(),
							mAdvanced.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mAdvanced) {
						mAdvanced.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mDifficult.getPosition(),
							mDifficult.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mDifficult) {
						mDifficult.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mBack.getPosition(),
							mBack.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mBack) {
						mBack.setColor(ccColor3B.ccGRAY);
					} else {
						mEasy.setColor(ccColor3B.ccWHITE);
						mMedium.setColor(ccColor3B.ccWHITE);
						mAdvanced.setColor(ccColor3B.ccWHITE);
						mDifficult.setColor(ccColor3B.ccWHITE);
						mBack.setColor(ccColor3B.ccWHITE);
					}
				} else if (whichPlace == SPEED) {
					if (CGRect.make(mSpeed1.getPosition(),
							mSpeed1.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mSpeed1) {
						mSpeed1.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mSpeed2.getPosition(),
							mSpeed2.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mSpeed2) {
						mSpeed2.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mSpeed3.getPosition(),
							mSpeed3.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mSpeed3) {
						mSpeed3.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mSpeed4.getPosition(),
							mSpeed4.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mSpeed4) {
						mSpeed4.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mSpeed5.getPosition(),
							mSpeed5.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mSpeed5) {
						mSpeed5.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mSpeed6.getPosition(),
							mSpeed6.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mSpeed6) {
						mSpeed6.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mSpeed7.getPosition(),
							mSpeed7.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mSpeed7) {
						mSpeed7.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mSpeed8.getPosition(),
							mSpeed8.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mSpeed8) {
						mSpeed8.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mSpeed9.getPosition(),
							mSpeed9.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mSpeed9) {
						mSpeed9.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mBack2.getPosition(),
							mBack2.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mBack2) {
						mBack2.setColor(ccColor3B.ccGRAY);
					} else {
						mSpeed1.setColor(ccColor3B.ccWHITE);
						mSpeed2.setColor(ccColor3B.ccWHITE);
						mSpeed3.setColor(ccColor3B.ccWHITE);
						mSpeed4.setColor(ccColor3B.ccWHITE);
						mSpeed5.setColor(ccColor3B.ccWHITE);
						mSpeed6.setColor(ccColor3B.ccWHITE);
						mSpeed7.setColor(ccColor3B.ccWHITE);
						mSpeed8.setColor(ccColor3B.ccWHITE);
						mSpeed9.setColor(ccColor3B.ccWHITE);
						mBack2.setColor(ccColor3B.ccWHITE);
					}
				} else if (whichPlace == STAGE) {
					if (CGRect.make(mArrowUp.getPosition(),
							mArrowUp.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mArrowUp) {
						mArrowUp.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mArrowDn.getPosition(),
							mArrowDn.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mArrowDn) {
						mArrowDn.setColor(ccColor3B.ccGRAY);
					} else if (CGRect.make(mBack3.getPosition(),
							mBack3.getContentSize()).contains(p.x, p.y)
							&& mPressedButton == mBack3) {
						mBack3.setColor(ccColor3B.ccGRAY);
					} else {
						// The index is kept outside the loop so that reaching ITEM_IN_PAGE tells
						// that no stage row matched.
						int i;
						for (i = 0; i < ITEM_IN_PAGE; i++) {
							if (CGRect.make(mStageBtns[i].getPosition(),
									mStageBtns[i].getContentSize()).contains(
									p.x, p.y)
									&& mPressedButton == mStageBtns[i]) {
								mStageBtns[i].setColor(ccColor3B.ccGRAY);
								mStageLbls[i].setColor(ccColor3B.ccGRAY);
								break;
							}
						}

						// No row matched: the whole stage panel, rows, arrows and back button,
						// returns to white.
						if (i == ITEM_IN_PAGE) {
							for (int j = 0; j < ITEM_IN_PAGE; j++) {
								mStageBtns[j].setColor(ccColor3B.ccWHITE);
								mStageLbls[j].setColor(ccColor3B.ccWHITE);
							}
							mArrowUp.setColor(ccColor3B.ccWHITE);
							mArrowDn.setColor(ccColor3B.ccWHITE);
							mBack3.setColor(ccColor3B.ccWHITE);
						}
					}
				}
			}

			return rtn;
		}

		/**
		 * Runs the action of a button only when the release lands inside the same sprite that was
		 * pressed, then clears the press; a release elsewhere does nothing beyond that.
		 */
		@Override
		public boolean ccTouchesEnded(MotionEvent event) {
			// Each action first whitens its own sprite, since the press had grayed it and the
			// panel is about to slide away or another screen opens.
			CGPoint p = CCDirector.sharedDirector().convertToGL(
					CGPoint.ccp(event.getX(), event.getY()));
			if (whichPlace == MAINMENU) {
				if (CGRect.make(mClassic.getPosition(),
						mClassic.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mClassic) {
					// Classic and raising both go to the difficulty panel; mGameMode records which
					// one so the difficulty handler can branch.
					mGameMode = mClassic;
					mClassic.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterDifficultyPlace();
				} else if (CGRect.make(mRaising.getPosition(),
						mRaising.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mRaising) {
					mGameMode = mRaising;
					mRaising.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterDifficultyPlace();
				} else if (CGRect.make(mStage.getPosition(),
						mStage.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mStage) {
					mGameMode = mStage;
					mStage.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterStagePlace();
				} else if (CGRect.make(mContinue.getPosition(),
						mContinue.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mContinue) {
					// Continue is only reachable when a game is open, and it returns to that scene
					// by popping the menu.
					mContinue.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					CCDirector.sharedDirector().popScene();
					// The game music is prepared here after the pop.
					SoundHelper.prepareMusic(R.raw.music_tetris);
				} else if (CGRect.make(mScores.getPosition(),
						mScores.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mScores) {
					mScores.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					// Opens the leaderboard activity from the director's activity, passing the
					// saved LastGameLevel as the "mode" extra, with 1 when nothing is saved.
					Activity a = CCDirector.sharedDirector().getActivity();
					Intent intent = new Intent(a,
							LeaderboardsScreenActivity.class);
					intent.putExtra("mode",
							Integer.valueOf(Conf.loadSetting("LastGameLevel",
									String.valueOf(1))));
					a.startActivity(intent);
				} else if (CGRect.make(mOptions.getPosition(),
						mOptions.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mOptions) {
					mOptions.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					Activity a = CCDirector.sharedDirector().getActivity();
					Intent intent = new Intent(a, OptionsActivity.class);
					a.startActivity(intent);
				} else if (CGRect.make(mHelp.getPosition(),
						mHelp.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mHelp) {
					mHelp.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					showHelpDialog();
				} else if (CGRect.make(mShare.getPosition(),
						mShare.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mShare) {
					mShare.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					popShareScreen();
				} else if (CGRect.make(mTutorial.getPosition(),
						mTutorial.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mTutorial) {
					mTutorial.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					// Tutorial button starts the tutorial scene with level -1 and speed 0, without
					// the openGameMode pop done by the enterGame methods.
					CCScene scene = new TutorialScene(-1, 0);
					MainActivity.replaceScene(scene);
				} else if (CGRect.make(mStar.getPosition(),
						mStar.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mStar) {
					mStar.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					goToRateScreen();
				}
			} else if (whichPlace == DIFFICULTY) {
				if (CGRect.make(mEasy.getPosition(), mEasy.getContentSize())
						.contains(p.x, p.y)
						&& mPressedButton == mEasy) {
					mEasy.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					// Classic goes straight into the game at levels 0 to 3; raising stores levels
					// 4 to 7 and still needs a speed from the next panel. If mGameMode is neither,
					// nothing happens beyond the sound.
					if (mGameMode == mClassic) {
						mGameLevel = 0;
						enterGameClassic();
					} else if (mGameMode == mRaising) {
						mGameLevel = 4;
						enterSpeedPlace();
					}
				} else if (CGRect.make(mMedium.getPosition(),
						mMedium.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mMedium) {
					mMedium.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					if (mGameMode == mClassic) {
						mGameLevel = 1;
						enterGameClassic();
					} else if (mGameMode == mRaising) {
						mGameLevel = 5;
						enterSpeedPlace();
					}
				} else if (CGRect.make(mAdvanced.getPosition(),
						mAdvanced.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mAdvanced) {
					mAdvanced.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					if (mGameMode == mClassic) {
						mGameLevel = 2;
						enterGameClassic();
					} else if (mGameMode == mRaising) {
						mGameLevel = 6;
						enterSpeedPlace();
					}
				} else if (CGRect.make(mDifficult.getPosition(),
						mDifficult.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mDifficult) {
					mDifficult.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					if (mGameMode == mClassic) {
						mGameLevel = 3;
						enterGameClassic();
					} else if (mGameMode == mRaising) {
						mGameLevel = 7;
						enterSpeedPlace();
					}
				} else if (CGRect.make(mBack.getPosition(),
						mBack.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mBack) {
					mBack.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					goBackMainMenuPlace();
				}
			} else if (whichPlace == SPEED) {
				if (CGRect.make(mSpeed1.getPosition(), mSpeed1.getContentSize())
						.contains(p.x, p.y)
						&& mPressedButton == mSpeed1) {
					mSpeed1.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterGameRaising(1);
				} else if (CGRect.make(mSpeed2.getPosition(),
						mSpeed2.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mSpeed2) {
					mSpeed2.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterGameRaising(2);
				} else if (CGRect.make(mSpeed3.getPosition(),
						mSpeed3.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mSpeed3) {
					mSpeed3.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterGameRaising(3);
				} else if (CGRect.make(mSpeed4.getPosition(),
						mSpeed4.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mSpeed4) {
					mSpeed4.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterGameRaising(4);
				} else if (CGRect.make(mSpeed5.getPosition(),
						mSpeed5.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mSpeed5) {
					mSpeed5.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterGameRaising(5);
				} else if (CGRect.make(mSpeed6.getPosition(),
						mSpeed6.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mSpeed6) {
					mSpeed6.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterGameRaising(6);
				} else if (CGRect.make(mSpeed7.getPosition(),
						mSpeed7.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mSpeed7) {
					mSpeed7.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterGameRaising(7);
				} else if (CGRect.make(mSpeed8.getPosition(),
						mSpeed8.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mSpeed8) {
					mSpeed8.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterGameRaising(8);
				} else if (CGRect.make(mSpeed9.getPosition(),
						mSpeed9.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mSpeed9) {
					mSpeed9.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					enterGameRaising(9);
				} else if (CGRect.make(mBack2.getPosition(),
						mBack2.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mBack2) {
					mBack2.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					goBackDifficultyPlace();
				}
			} else if (whichPlace == STAGE) {
				// The up arrow goes to the previous page (goStagePage(false)) and the down arrow
				// to the next (goStagePage(true)).
				if (CGRect.make(mArrowUp.getPosition(),
						mArrowUp.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mArrowUp) {
					mArrowUp.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					goStagePage(false);
				} else if (CGRect.make(mArrowDn.getPosition(),
						mArrowDn.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mArrowDn) {
					mArrowDn.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					goStagePage(true);
				} else if (CGRect.make(mBack3.getPosition(),
						mBack3.getContentSize()).contains(p.x, p.y)
						&& mPressedButton == mBack3) {
					mBack3.setColor(ccColor3B.ccWHITE);
					SoundHelper.playSound(R.raw.snd_select_item);
					goBackMainMenuFromStage();
				} else {
					// Only unlocked rows can reach this branch, because ccTouchesBegan leaves
					// mPressedButton null for locked ones; the stage index is computed with the
					// same row formula as there.
					for (int i = 0; i < ITEM_IN_PAGE; i++) {
						if (CGRect.make(mStageBtns[i].getPosition(),
								mStageBtns[i].getContentSize()).contains(p.x,
								p.y)
								&& mPressedButton == mStageBtns[i]) {
							mStageBtns[i].setColor(ccColor3B.ccWHITE);
							mStageLbls[i].setColor(ccColor3B.ccWHITE);
							SoundHelper.playSound(R.raw.snd_select_item);
							enterGameStage((mCurrStagePage * ITEM_IN_PAGE)
									+ (ITEM_IN_PAGE - i) - 1);
						}
					}
				}
			}

			// Clearing the press ends the gesture so later move events can't gray anything until a
			// new touch begins.
			mPressedButton = null;
			return true;
		}

		/**
		 * Starts a classic game at mGameLevel, or the tutorial for that level when the
		 * ShowTutorial setting is true, which it is by default when nothing is saved.
		 */
		public void enterGameClassic() {
			// A non-null openGameMode is the same condition that shows Continue, meaning another
			// scene lies under this menu; the menu is popped before MainActivity.replaceScene
			// installs the new game.
			if (Conf.openGameMode != null)
				CCDirector.sharedDirector().popScene();

			boolean showTutorial = Boolean.parseBoolean(Conf.loadSetting(
					"ShowTutorial", "true"));
			CCScene scene = showTutorial ? new TutorialScene(mGameLevel, 0)
					: new ClassicScene(mGameLevel);
			MainActivity.replaceScene(scene);
		}

		/**
		 * Same sequence as enterGameClassic, passing both the stored level (4 to 7) and the chosen
		 * speed (1 to 9) to the raising or tutorial scene.
		 */
		public void enterGameRaising(int speedLevel) {
			if (Conf.openGameMode != null)
				CCDirector.sharedDirector().popScene();

			boolean showTutorial = Boolean.parseBoolean(Conf.loadSetting(
					"ShowTutorial", "true"));
			CCScene scene = showTutorial ? new TutorialScene(mGameLevel,
					speedLevel) : new RaisingScene(mGameLevel, speedLevel);
			MainActivity.replaceScene(scene);
		}

		/**
		 * Selects the stage through Stage.setStage before building the scene, since StageScene
		 * takes no arguments; the tutorial path gets level 8 and speed 0.
		 */
		public void enterGameStage(int stageIndex) {
			if (Conf.openGameMode != null)
				CCDirector.sharedDirector().popScene();

			boolean showTutorial = Boolean.parseBoolean(Conf.loadSetting(
					"ShowTutorial", "true"));
			CCScene scene;
			Stage.setStage(stageIndex);
			scene = showTutorial ? new TutorialScene(8, 0) : new StageScene();
			MainActivity.replaceScene(scene);
		}

		/**
		 * Shows the help layout in a dialog and pauses the music until the dialog is cancelled.
		 */
		public void showHelpDialog() {
			// The flag blocks repeated taps while a dialog is pending or open, because building
			// happens later on the handler's thread.
			if (mHelpDialogShowed == false) {
				mHelpDialogShowed = true;
				SoundHelper.pauseMusic();
				// The dialog is built inside a Runnable posted to MainActivity's handler, since
				// Android views and dialogs must be created on the thread that owns the UI, not on
				// the thread delivering these touch callbacks.
				MainActivity.mainActivityHandler.post(new Runnable() {
					@Override
					public void run() {
						Activity act = CCDirector.sharedDirector()
								.getActivity();
						LayoutInflater inflater = (LayoutInflater) act
								.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
						// Inflates the help layout, using the activity's layout_root view as its
						// parent for layout parameters.
						View layout = inflater.inflate(R.layout.help_dialog,
								(ViewGroup) act.findViewById(R.id.layout_root));
						AlertDialog.Builder builder = new AlertDialog.Builder(act);
						builder.setTitle("TRARIS Help");
						builder.setIcon(R.drawable.help_icon);
						builder.setView(layout);
						// Music restart and the flag reset happen only when the dialog is
						// cancelled; no buttons are added, so cancel is the way this dialog
						// closes.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								SoundHelper.startMusic();
								mHelpDialogShowed = false;
							}
						});
						AlertDialog helpDialog = builder.create();
						helpDialog.show();
					}
				});
			}
		}
	}

	/**
	 * Slides the main panel one width to the left out of view and the difficulty panel from the
	 * right into view, all in 0.2 s.
	 */
	public void enterDifficultyPlace() {
		whichPlace = DIFFICULTY;

		// All sprites of both panels move by the same offset at the same time, so their layout
		// relative to each other is kept while they slide.
		CGSize ws = CCDirector.sharedDirector().displaySize();
		mIcon.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mClassic.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mRaising.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mStage.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		// Continue moves only when it was placed on screen; moving it otherwise would pull it from
		// its right-hand parking spot into view.
		if (Conf.openGameMode != null)
			mContinue.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mScores.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mOptions.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mHelp.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mShare.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mStar.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mTutorial.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mLevel.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mEasy.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mMedium.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mAdvanced.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mDifficult.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mBack.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
	}

	/**
	 * Moves the difficulty panel left off screen and brings the speed panel in from the right;
	 * after this the difficulty sprites sit one width to the left of the screen.
	 */
	public void enterSpeedPlace() {
		whichPlace = SPEED;

		CGSize ws = CCDirector.sharedDirector().displaySize();
		mLevel.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mEasy.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mMedium.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mAdvanced.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mDifficult.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mBack.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mSpeed.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mSpeed1.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mSpeed2.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mSpeed3.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mSpeed4.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mSpeed5.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mSpeed6.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mSpeed7.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mSpeed8.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mSpeed9.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mBack2.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
	}

	/**
	 * Exact reverse of enterSpeedPlace: both panels move one width right, so the speed panel
	 * returns to its parking spot and difficulty comes back into view.
	 */
	public void goBackDifficultyPlace() {
		whichPlace = DIFFICULTY;

		CGSize ws = CCDirector.sharedDirector().displaySize();
		mSpeed.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mSpeed1.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mSpeed2.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mSpeed3.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mSpeed4.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mSpeed5.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mSpeed6.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mSpeed7.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mSpeed8.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mSpeed9.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mBack2.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mLevel.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mEasy.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mMedium.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mAdvanced.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mDifficult.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mBack.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
	}

	/**
	 * Reverse of enterDifficultyPlace, returning every main-menu sprite to its constructor
	 * position and the difficulty panel to the right.
	 */
	public void goBackMainMenuPlace() {
		whichPlace = MAINMENU;

		CGSize ws = CCDirector.sharedDirector().displaySize();
		mIcon.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mClassic.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mRaising.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mStage.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		if (Conf.openGameMode != null)
			mContinue.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mScores.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mOptions.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mHelp.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mShare.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mStar.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mTutorial.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mLevel.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mEasy.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mMedium.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mAdvanced.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mDifficult.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mBack.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
	}

	/**
	 * Lays out the current stage page one width to the right and then slides it and the arrows in
	 * while the main panel slides out, all in 0.2 s.
	 */
	public void enterStagePlace() {
		whichPlace = STAGE;

		CGSize ws = CCDirector.sharedDirector().displaySize();
		// First stage index of the page; with page 2 and eight per page, rows cover indices 16 to
		// 23.
		int begin = mCurrStagePage * ITEM_IN_PAGE;
		// The display height is cut into ITEM_IN_PAGE + 4 equal slots: eight rows plus room for
		// the arrows; on a 480 pixel display each slot is 40, so row 0 sits at 60, row 7 at 340,
		// the up arrow at 380 and the down arrow at 20.
		float separate = ws.height / (ITEM_IN_PAGE + 4);
		for (int i = 0; i < ITEM_IN_PAGE; i++) {
			// Same bottom-to-top mapping as the touch handlers: row 0 is the highest stage index
			// on the page.
			int stageNo = begin + (ITEM_IN_PAGE - i) - 1;
			// Lock shows for indices above mStageProgress + 1; because progress is capped at total
			// - 2, indices past the last stage on a partly filled page always show a lock.
			mStageLocks[i].setVisible(stageNo > mStageProgress + 1);

			// Positions are set with a + ws.width offset so the move below ends on screen; they
			// are recomputed each entry because goStagePage and the page number change what each
			// row shows.
			mStageBtns[i].setPosition((ws.width - mStageBtns[i]
					.getContentSize().width) / 2 + ws.width, i * separate
					+ separate * 1.5f);
			// Label is the one-based stage number, two digits, e.g. index 4 gives "05"; dashes
			// follow only for an unlocked stage with no score, and the length check keeps indices
			// past the last stage from reading outside mStageScores.
			mStageLbls[i]
					.setString(String.format("%02d", stageNo + 1)
							+ ((stageNo <= mStageProgress + 1 && stageNo < mStageScores.length && mStageScores[stageNo] == -1) ? "  -----"
									: ""));
			// Label, stars and lock sit at 41%, 55% and 62% of the width, with small vertical
			// offsets of a quarter, 0.78 and 0.87 of a slot above the button's base.
			mStageLbls[i].setPosition(
					ws.width / 100 * 41 + ws.width,
					i * separate + separate * 1.5f + separate / 4);

			mStageLocks[i].setPosition(ws.width / 100 * 62 + ws.width, i
					* separate + separate * 1.78f);

			// Stars come from ViewHelper.encodeScoreToStar for scored stages and are left empty
			// for unscored or non-existent ones.
			mStageStars[i].setString((stageNo < mStageScores.length && mStageScores[stageNo] != -1) ? ViewHelper
					.encodeScoreToStar(mStageScores[stageNo]) : "");
			mStageStars[i].setPosition(ws.width / 100 * 55 + ws.width, i
					* separate + separate * 1.87f);

			// Only the visible widget set slides in; the hidden set stays wherever the last page
			// scroll left it.
			mStageBtns[i].runAction(CCMoveBy.action(0.2f,
					CGPoint.ccp(-ws.width, 0)));
			mStageLbls[i].runAction(CCMoveBy.action(0.2f,
					CGPoint.ccp(-ws.width, 0)));
			mStageLocks[i].runAction(CCMoveBy.action(0.2f,
					CGPoint.ccp(-ws.width, 0)));
			mStageStars[i].runAction(CCMoveBy.action(0.2f,
					CGPoint.ccp(-ws.width, 0)));
		}

		// Up arrow shows from page 1 onward; down arrow shows while a later page exists, with the
		// page count rounded up: 20 stages give (20 + 7) / 8 = 3 pages, so the down arrow is
		// visible on pages 0 and 1 and hidden on page 2.
		mArrowUp.setVisible(mCurrStagePage > 0);
		mArrowDn.setVisible(mCurrStagePage + 1 < (mTotalStage + ITEM_IN_PAGE - 1) / ITEM_IN_PAGE);
		// Arrows are placed one width to the right of their slots (up above row 7, down below row
		// 0) before sliding in with the rest.
		mArrowUp.setPosition((ws.width - mArrowUp.getContentSize().width) / 2
				+ ws.width, ITEM_IN_PAGE * separate + separate * 1.5f);
		mArrowDn.setPosition(
				(ws.width - mArrowDn.getContentSize().width) / 2 + ws.width,
				separate * 0.5f);
		mArrowUp.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mArrowDn.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mBack3.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));

		// The main panel leaves the same way as in enterDifficultyPlace, so
		// goBackMainMenuFromStage can bring it back with a +width move.
		mIcon.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mClassic.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mRaising.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mStage.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		if (Conf.openGameMode != null)
			mContinue.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mScores.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mOptions.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mHelp.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mShare.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mStar.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
		mTutorial.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(-ws.width, 0)));
	}

	/**
	 * Reverse of enterStagePlace: main panel slides back in and the visible stage widgets, arrows
	 * and back button slide one width right off screen.
	 */
	public void goBackMainMenuFromStage() {
		whichPlace = MAINMENU;

		CGSize ws = CCDirector.sharedDirector().displaySize();
		mIcon.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mClassic.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mRaising.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mStage.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		if (Conf.openGameMode != null)
			mContinue.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mScores.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mOptions.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mHelp.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mShare.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mStar.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mTutorial.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));

		// Only the visible set moves; enterStagePlace sets fresh positions for it on the next
		// visit, so its parking spot doesn't matter.
		for (int i = 0; i < ITEM_IN_PAGE; i++) {
			mStageBtns[i].runAction(CCMoveBy.action(0.2f,
					CGPoint.ccp(ws.width, 0)));
			mStageLbls[i].runAction(CCMoveBy.action(0.2f,
					CGPoint.ccp(ws.width, 0)));
			mStageLocks[i].runAction(CCMoveBy.action(0.2f,
					CGPoint.ccp(ws.width, 0)));
			mStageStars[i].runAction(CCMoveBy.action(0.2f,
					CGPoint.ccp(ws.width, 0)));
		}

		// Arrows move even when hidden, so their offset stays in step with the main panel.
		mArrowUp.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mArrowDn.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
		mBack3.runAction(CCMoveBy.action(0.2f, CGPoint.ccp(ws.width, 0)));
	}

	/**
	 * Scrolls the stage list one page: true moves to the next page and scrolls content upward,
	 * false goes to the previous page and scrolls downward. It relies on the arrows being hidden
	 * at the ends, since the page number is not range-checked here.
	 */
	public void goStagePage(boolean direction) {
		// The page changes first so begin and the arrow visibility below describe the incoming
		// page.
		mCurrStagePage += direction ? 1 : -1;
		CGSize ws = CCDirector.sharedDirector().displaySize();

		int begin = mCurrStagePage * ITEM_IN_PAGE;
		float separate = ws.height / (ITEM_IN_PAGE + 4);
		// Scroll distance is one display height, signed by direction; it both offsets the incoming
		// page's start and is the distance everything moves.
		float height = direction ? ws.height : -ws.height;
		for (int i = 0; i < ITEM_IN_PAGE; i++) {
			int stageNo = begin + (ITEM_IN_PAGE - i) - 1;

			// The hidden set is filled with the incoming page using the same lock, label and star
			// rules as enterStagePlace, without the width offset because the stage panel is
			// already on screen.
			mStageHideLocks[i].setVisible(stageNo > mStageProgress + 1);

			// Subtracting height starts the incoming page one screen below (next page) or above
			// (previous page); the 0.5 s move by height then lands it exactly on the row slots.
			mStageHideBtns[i].setPosition(
					(ws.width - mStageHideBtns[i].getContentSize().width) / 2,
					i * separate + separate * 1.5f - height);
			mStageHideLbls[i]
					.setString(String.format("%02d", stageNo + 1)
							+ ((stageNo <= mStageProgress + 1 && stageNo < mStageScores.length && mStageScores[stageNo] == -1) ? "  -----"
									: ""));
			mStageHideLbls[i].setPosition(ws.width / 100 * 41, i * separate
					+ separate * 1.5f + separate / 4 - height);
			mStageHideLocks[i].setPosition(ws.width / 100 * 62, i * separate
					+ separate * 1.78f - height);

			mStageHideStars[i]
					.setString((stageNo < mStageScores.length && mStageScores[stageNo] != -1) ? ViewHelper
							.encodeScoreToStar(mStageScores[stageNo]) : "");
			mStageHideStars[i].setPosition(ws.width / 100 * 55, i * separate
					+ separate * 1.87f - height);

			// The incoming set and the outgoing visible set move by the same amount together, so
			// the old page leaves on the opposite edge as the new one arrives.
			mStageHideBtns[i].runAction(CCMoveBy.action(0.5f,
					CGPoint.ccp(0, height)));
			mStageHideLbls[i].runAction(CCMoveBy.action(0.5f,
					CGPoint.ccp(0, height)));
			mStageHideLocks[i].runAction(CCMoveBy.action(0.5f,
					CGPoint.ccp(0, height)));
			mStageHideStars[i].runAction(CCMoveBy.action(0.5f,
					CGPoint.ccp(0, height)));

			// The outgoing set is not repositioned afterwards; it stays a screen above or below
			// until the next scroll lays it out again.
			mStageBtns[i].runAction(CCMoveBy.action(0.5f, CGPoint.ccp(0, height)));
			mStageLbls[i].runAction(CCMoveBy.action(0.5f, CGPoint.ccp(0, height)));
			mStageLocks[i].runAction(CCMoveBy.action(0.5f, CGPoint.ccp(0, height)));
			mStageStars[i].runAction(CCMoveBy.action(0.5f, CGPoint.ccp(0, height)));

			// Swapping the references makes the arrays used by the touch handlers point at the
			// incoming page right away, while the old widgets become the hidden set for the next
			// scroll.
			CCSprite tempBtn = mStageBtns[i];
			mStageBtns[i] = mStageHideBtns[i];
			mStageHideBtns[i] = tempBtn;
			CCLabelAtlas tempLbl = mStageLbls[i];
			mStageLbls[i] = mStageHideLbls[i];
			mStageHideLbls[i] = tempLbl;
			CCSprite tempLock = mStageLocks[i];
			mStageLocks[i] = mStageHideLocks[i];
			mStageHideLocks[i] = tempLock;
			CCLabelAtlas tempStar = mStageStars[i];
			mStageStars[i] = mStageHideStars[i];
			mStageHideStars[i] = tempStar;
		}

		// Visibility uses the same rules as enterStagePlace, now for the updated page number.
		mArrowUp.setVisible(mCurrStagePage > 0);
		mArrowDn.setVisible(mCurrStagePage + 1 < (mTotalStage
				+ ITEM_IN_PAGE - 1) / ITEM_IN_PAGE);

		// Each arrow jumps one width right at once, waits out the 0.5 s scroll and jumps back, so
		// it cannot be seen or hit while the pages move; its hit test uses the current position.
		mArrowUp.runAction(CCSequence.actions(
				CCMoveBy.action(0.0f, CGPoint.ccp(ws.width, 0)),
				CCDelayTime.action(0.5f),
				CCMoveBy.action(0.0f, CGPoint.ccp(-ws.width, 0))));
		mArrowDn.runAction(CCSequence.actions(
				CCMoveBy.action(0.0f, CGPoint.ccp(ws.width, 0)),
				CCDelayTime.action(0.5f),
				CCMoveBy.action(0.0f, CGPoint.ccp(-ws.width, 0))));
	}

	/**
	 * Opens the game's store page through an ACTION_VIEW intent on the director's activity.
	 */
	public void goToRateScreen() {
		Activity mainActivity = CCDirector.sharedDirector().getActivity();
		// The market: scheme is handled by an installed store app; startActivity throws
		// ActivityNotFoundException if no app handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.brirato.BlockTransformers"));
		mainActivity.startActivity(intent);
	}

	/**
	 * Shares a plain-text message through the system chooser, letting the user pick the app that
	 * receives it.
	 */
	public void popShareScreen() {
		Activity mainActivity = CCDirector.sharedDirector().getActivity();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The subject and body are fixed text; the body also includes the device model from
		// Build.MODEL.
		intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing - TRARIS");
		intent.putExtra(Intent.EXTRA_TEXT,
				"I am playing \"TRARIS\" on my " + Build.MODEL
						+ ", https://market.android.com/details"
						+ "?id=com.brirato.BlockTransformers");
		// Wrapping the intent in createChooser makes the picker appear even when a default handler
		// for ACTION_SEND is set.
		mainActivity.startActivity(Intent.createChooser(intent,
				"Select an action for sharing"));
	}
}
