/*
 * Runs the timed stage mode of the falling-block game: the board starts with preset bits from
 * Stage, and the player clears it by removing every "bit_25" bit before time runs out. Both
 * constructors replace the base scene's score widgets with a star meter and prepare hidden result
 * sprites. A one-second schedule turns the remaining time into 0 to 10 stars. startToFall detects
 * a cleared board and calls showStageClear, which saves the best star score per stage and animates
 * the result overlay; gameOver shows the failure overlay. mStartTime and mRemainSec must be
 * updated together by resumeGame and pauseGame, or the time count drifts.
 */
package com.brirato.BlockTransformers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.ease.CCEaseExponentialIn;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * A ClassicScene whose scoring runs on stars earned from remaining time rather than on cleared
 * lines, and whose blocks follow the order that Stage gives.
 */
public class StageScene extends ClassicScene {

	/**
	 * Title sprite for a cleared stage; hidden until showStageClear makes it visible and slides it
	 * in.
	 */
	protected CCSprite mStageClear;
	protected CCSprite mStageFailed;
	/**
	 * Next-stage button (result overlay only) and restart button (pause overlay only); both are
	 * hit-tested by the inner touch layers.
	 */
	protected CCSprite mNextStage, mRestart;
	/**
	 * Star labels on the result board: the star score of this run and the best stored score for
	 * this stage.
	 */
	protected CCLabelAtlas mYourScoreLabel, mBestScoreLabel;
	
	/**
	 * mStageNo is 0-based and is shown as mStageNo + 1; mRemainSec is the number of seconds left
	 * as of the last resume.
	 */
	protected int mStageNo, mRemainSec;
	/**
	 * System.nanoTime() value at the last resume; elapsed seconds are measured from it.
	 */
	protected long mStartTime;
	
	public StageScene() {
		// The same value 8 is later stored as LastGameLevel and passed as the level when the score
		// is submitted.
		super(8);
		
		CGSize ws = CCDirector.sharedDirector().displaySize();
		
		// Removes the base scene's score-mode widgets (with cleanup) so that this scene can put
		// stage-specific ones in the same fields.
		removeChild(mScorePanel, true);
		removeChild(mScoresLabel, true);
		removeChild(mLinesLabel, true);
		removeChild(mLevelLabel, true);
		removeChild(mGoScoreBrd, true);
		removeChild(mGoScore, true);
		removeChild(mGoBest, true);

		// The stage panel, the stars, the speed and the stage number are placed from the same
		// mLayout keys that the base scene uses.
		mScorePanel = ViewHelper.loadSprite("game", "sg_score_panel", true, false);
		mScorePanel.setPosition(mLayout.get("ScorePanel").origin);
		addChild(mScorePanel);
		
		mScoresLabel = ViewHelper.getStarAtlas();
		ViewHelper.scaleSprite(mScoresLabel);
		mScoresLabel.setPosition(mLayout.get("Stars").origin);
		// A fresh stage starts with the full 10 stars, which matches displayStarScore when no time
		// has been spent.
		mScoresLabel.setString(ViewHelper.encodeScoreToStar(10)); // <-- Always start with max stars
		addChild(mScoresLabel);
		
		// Display speed values
		mLinesLabel = ViewHelper.getLabelAtlas();
		ViewHelper.scaleSprite(mLinesLabel);
		mLinesLabel.setPosition(mLayout.get("Lines").origin);
		// The "Lines" slot is reused to show the falling speed, and the "Level" slot below it
		// shows the stage number.
		mLinesLabel.setString(" " + Stage.getSpeed()); // <-- Accept current speed from start-up
		addChild(mLinesLabel);
		
		// Display level values
		mLevelLabel = ViewHelper.getLabelAtlas();
		ViewHelper.scaleSprite(mLevelLabel);
		mLevelLabel.setPosition(mLayout.get("Level").origin);
		mLevelLabel.setString(" " + (Stage.getStageNo() + 1)); // <-- Display 1-based stage number
		addChild(mLevelLabel);

		// Game Clear
		mStageClear = ViewHelper.loadSprite("game", "sg_stage_clear", true);
		// Every result and pause sprite is parked at (0, ws.height), drawn at z-order 2 above the
		// board, and hidden; showStageClear, gameOver and pauseGame move these sprites into view.
		mStageClear.setPosition(0, ws.height);
		addChild(mStageClear);
		reorderChild(mStageClear, 2);
		mStageClear.setVisible(false);

		// Game Failed
		mStageFailed = ViewHelper.loadSprite("game", "sg_stage_failed", true);
		mStageFailed.setPosition(0, ws.height);
		addChild(mStageFailed);
		reorderChild(mStageFailed, 2);
		mStageFailed.setVisible(false);

		mNextStage = ViewHelper.loadSprite("game", "mi_next_stage", true);
		mNextStage.setPosition(0, ws.height);
		addChild(mNextStage);
		reorderChild(mNextStage, 2);
		mNextStage.setVisible(false);

		mRestart = ViewHelper.loadSprite("game", "mi_restart", true);
		mRestart.setPosition(0, ws.height);
		addChild(mRestart);
		reorderChild(mRestart, 2);
		mRestart.setVisible(false);
		
		mGoScoreBrd = ViewHelper.loadSprite("game2", "sg_score_board", true);
		mGoScoreBrd.setPosition(0, ws.height);
		addChild(mGoScoreBrd);
		reorderChild(mGoScoreBrd, 2);
		mGoScoreBrd.setVisible(false);
		
		// mGoDifficulty belongs to the base scene; raising it to z 2 keeps the "STAGE n" text
		// above the score board sprite.
		reorderChild(mGoDifficulty, 2);
		
		// The star labels start empty and are filled only when a result overlay is shown.
		mYourScoreLabel = ViewHelper.getStarAtlas();
		ViewHelper.scaleSprite(mYourScoreLabel);
		mYourScoreLabel.setPosition(0, ws.height);
		mYourScoreLabel.setString("");
		addChild(mYourScoreLabel);
		reorderChild(mYourScoreLabel, 2);
		mYourScoreLabel.setVisible(false);

		mBestScoreLabel = ViewHelper.getStarAtlas();
		ViewHelper.scaleSprite(mBestScoreLabel);
		mBestScoreLabel.setPosition(0, ws.height);
		mBestScoreLabel.setString("");
		addChild(mBestScoreLabel);
		reorderChild(mBestScoreLabel, 2);
		mBestScoreLabel.setVisible(false);
		
		// Inflate the stage's preset bits
		mSink.inflateStageBits();
		
		// Recover starting speed
		mCurrFallingSpeed = mSpeedTable[Stage.getSpeed()-1];
		// Speed is 1-based, so speed 1 reads mSpeedTable[0]; resetting mFallingCount makes the
		// first block fall at that rate.
		mFallingCount = mCurrFallingSpeed;
		
		// Refresh the star score every second
		this.schedule("onTimeRefreshCheck", 1.0f);

		// Stays 0 until resumeGame stamps the real start time, so elapsed time counts from the
		// first resume.
		mStartTime = 0;
		
		// The time budget and stage number are copied from Stage when the scene is built, so
		// Stage.setStage must be called before construction.
		mRemainSec = Stage.getTotalSec();
		mStageNo = Stage.getStageNo();
	}
	
	public StageScene(GameStateWrapper gsw) {
		// Rebuilds a saved game. The widget setup repeats the default constructor, so a layout
		// change must be made in both; what differs is that time, stage and board state come from
		// gsw.
		super(gsw);
		
		CGSize ws = CCDirector.sharedDirector().displaySize();
		
		// Same replacement of the base widgets as in the default constructor.
		removeChild(mScorePanel, true);
		removeChild(mScoresLabel, true);
		removeChild(mLinesLabel, true);
		removeChild(mLevelLabel, true);
		removeChild(mGoScoreBrd, true);
		removeChild(mGoScore, true);
		removeChild(mGoBest, true);

		mScorePanel = ViewHelper.loadSprite("game", "sg_score_panel", true, false);
		mScorePanel.setPosition(mLayout.get("ScorePanel").origin);
		addChild(mScorePanel);
		
		mScoresLabel = ViewHelper.getStarAtlas();
		ViewHelper.scaleSprite(mScoresLabel);
		mScoresLabel.setPosition(mLayout.get("Stars").origin);
		mScoresLabel.setString(ViewHelper.encodeScoreToStar(10)); // <-- Always start with max stars
		addChild(mScoresLabel);
		
		// Display speed values
		mLinesLabel = ViewHelper.getLabelAtlas();
		ViewHelper.scaleSprite(mLinesLabel);
		mLinesLabel.setPosition(mLayout.get("Lines").origin);
		mLinesLabel.setString(" " + Stage.getSpeed()); // <-- Accept current speed from start-up
		addChild(mLinesLabel);
		
		// Display level values
		mLevelLabel = ViewHelper.getLabelAtlas();
		ViewHelper.scaleSprite(mLevelLabel);
		mLevelLabel.setPosition(mLayout.get("Level").origin);
		mLevelLabel.setString(" " + (Stage.getStageNo() + 1)); // <-- Display 1-based stage number
		addChild(mLevelLabel);
		
		// Game Clear
		mStageClear = ViewHelper.loadSprite("game", "sg_stage_clear", true);
		mStageClear.setPosition(0, ws.height);
		addChild(mStageClear);
		reorderChild(mStageClear, 2);
		mStageClear.setVisible(false);

		// Game Failed
		mStageFailed = ViewHelper.loadSprite("game", "sg_stage_failed", true);
		mStageFailed.setPosition(0, ws.height);
		addChild(mStageFailed);
		reorderChild(mStageFailed, 2);
		mStageFailed.setVisible(false);

		mNextStage = ViewHelper.loadSprite("game", "mi_next_stage", true);
		mNextStage.setPosition(0, ws.height);
		addChild(mNextStage);
		reorderChild(mNextStage, 2);
		mNextStage.setVisible(false);

		mRestart = ViewHelper.loadSprite("game", "mi_restart", true);
		mRestart.setPosition(0, ws.height);
		addChild(mRestart);
		reorderChild(mRestart, 2);
		mRestart.setVisible(false);
		
		mGoScoreBrd = ViewHelper.loadSprite("game2", "sg_score_board", true);
		mGoScoreBrd.setPosition(0, ws.height);
		addChild(mGoScoreBrd);
		reorderChild(mGoScoreBrd, 2);
		mGoScoreBrd.setVisible(false);
		
		reorderChild(mGoDifficulty, 2);
		
		mYourScoreLabel = ViewHelper.getStarAtlas();
		ViewHelper.scaleSprite(mYourScoreLabel);
		mYourScoreLabel.setPosition(0, ws.height);
		mYourScoreLabel.setString("");
		addChild(mYourScoreLabel);
		reorderChild(mYourScoreLabel, 2);
		mYourScoreLabel.setVisible(false);

		mBestScoreLabel = ViewHelper.getStarAtlas();
		ViewHelper.scaleSprite(mBestScoreLabel);
		mBestScoreLabel.setPosition(0, ws.height);
		mBestScoreLabel.setString("");
		addChild(mBestScoreLabel);
		reorderChild(mBestScoreLabel, 2);
		mBestScoreLabel.setVisible(false);
		
		// Refresh the star score every second
		this.schedule("onTimeRefreshCheck", 1.0f);
		
		// Restore from previous state
		mStartTime = gsw.startTime;
		// The saved remaining seconds and start time are restored as they were stored by
		// saveGameState.
		mRemainSec = gsw.remainSec;
		mStageNo = gsw.stageNo;
		// Selects the stage before deserializing its state, so that the restored state applies to
		// the right stage.
		Stage.setStage(mStageNo);
		// Runs before the speed lookup below, so the falling speed comes from the restored state.
		Stage.deserializeCurrState(gsw.stageStateStr);
		
		// Recover starting speed
		mCurrFallingSpeed = mSpeedTable[Stage.getSpeed()-1];
		// Index is speed minus one, as in the default constructor.
		mFallingCount = mCurrFallingSpeed;
		
		// Update Stars label to the remaining seconds
		displayStarScore(mRemainSec);
	}

	@Override
	public CCLayer generateGameOverLayer() {
		return new GameOverLayer();
	}

	@Override
	public CCLayer generatePauseLayer() {
		return new PauseLayer();
	}

	@Override
	public GameStateWrapper saveGameState() {
		// The base class can return null; in that case nothing stage-specific is added or saved.
		GameStateWrapper gsw = super.saveGameState();
		if (gsw != null) {
			gsw.startTime = mStartTime;
			gsw.remainSec = mRemainSec;
			gsw.stageNo = mStageNo;
			gsw.stageStateStr = Stage.serializeCurrState();
			// The whole wrapper, stage fields included, is serialized to one string and stored
			// under "GameState" for the restoring constructor.
			String gameState = SerializationHelper.serializeObjectToString(gsw);
			Conf.saveSetting("GameState", gameState);
		}
		return gsw;
	}

	/**
	 * Touch handler for the result overlay. A press records one button, a move grays that button
	 * only while the finger stays on it, and a release acts only if it lands on the same button
	 * that was pressed.
	 */
	public class GameOverLayer extends CCLayer {
		private CCSprite mPressedButton = null;
		
		@Override
		public boolean ccTouchesBegan(MotionEvent event) {
			// A button is recorded only when none is held, so a second touch cannot replace the
			// first button before release.
			if(mPressedButton == null) {
				CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
				if (CGRect.make(mNextStage.getPosition(), mNextStage.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mNextStage;
				} else if (CGRect.make(mGoSubmit.getPosition(), mGoSubmit.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mGoSubmit;
				} else if (CGRect.make(mGoRetry.getPosition(), mGoRetry.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mGoRetry;
				} else if (CGRect.make(mGoMainMenu.getPosition(), mGoMainMenu.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mGoMainMenu;
				} else if (CGRect.make(mGoStar.getPosition(), mGoStar.getContentSize()).contains(p.x, p.y)) {
					mPressedButton = mGoStar;
				}
			}
			// Returns true even when no button is hit, so the touch is consumed.
			return true;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event) {
			// With no button held the move is passed on; with a button held it is consumed.
			boolean stopPropagation = false;
			if(mPressedButton == null) {
				stopPropagation = false;
			} else {
				CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
				if (CGRect.make(mNextStage.getPosition(), mNextStage.getContentSize()).contains(p.x, p.y) && mPressedButton == mNextStage) {
					mNextStage.setColor(ccColor3B.ccGRAY);
				} else if (CGRect.make(mGoSubmit.getPosition(), mGoSubmit.getContentSize()).contains(p.x, p.y) && mPressedButton == mGoSubmit) {
					mGoSubmit.setColor(ccColor3B.ccGRAY);
				} else if (CGRect.make(mGoRetry.getPosition(), mGoRetry.getContentSize()).contains(p.x, p.y) && mPressedButton == mGoRetry) {
					mGoRetry.setColor(ccColor3B.ccGRAY);
				} else if (CGRect.make(mGoMainMenu.getPosition(), mGoMainMenu.getContentSize()).contains(p.x, p.y) && mPressedButton == mGoMainMenu) {
					mGoMainMenu.setColor(ccColor3B.ccGRAY);
				} else if (CGRect.make(mGoStar.getPosition(), mGoStar.getContentSize()).contains(p.x, p.y) && mPressedButton == mGoStar) {
					mGoStar.setColor(ccColor3B.ccGRAY);
				} else {
					mNextStage.setColor(ccColor3B.ccWHITE);
					mGoSubmit.setColor(ccColor3B.ccWHITE);
					mGoRetry.setColor(ccColor3B.ccWHITE);
					mGoMainMenu.setColor(ccColor3B.ccWHITE);
					mGoStar.setColor(ccColor3B.ccWHITE);
				}
				stopPropagation = true;
			}
			return stopPropagation;
		}

		@Override
		public boolean ccTouchesEnded(MotionEvent event) {
			CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
			// Each branch needs both a hit on release and a matching press, so dragging from one
			// button onto another does nothing.
			if (CGRect.make(mNextStage.getPosition(), mNextStage.getContentSize()).contains(p.x, p.y) && mPressedButton == mNextStage) {
				mNextStage.setColor(ccColor3B.ccWHITE);
				SoundHelper.playSound(R.raw.snd_select_item);

				// Move to next stage
				Stage.setStage(mStageNo + 1);
				// Stage.setStage runs first because the new StageScene reads the stage number and
				// time budget from Stage in its constructor.
				MainActivity.replaceScene(newSameScene());

			} else if (CGRect.make(mGoSubmit.getPosition(), mGoSubmit.getContentSize()).contains(p.x, p.y) && mPressedButton == mGoSubmit) {
				mGoSubmit.setColor(ccColor3B.ccWHITE);
				SoundHelper.playSound(R.raw.snd_select_item);

				// Posted to the Android main thread handler because the score submit and the
				// progress dialog run outside the cocos2d thread.
				MainActivity.mainActivityHandler.post(new Runnable() {
					public void run() {

						// Submit the sum of all positive stage scores
						String[] strs = Conf.loadSetting("StageScores", "-1").split(",");
						int totalScore = 0;
						for (String str : strs) {
							// The setting is a comma list with one score per stage, where -1 marks
							// a stage not yet passed; for "5,-1,7" the total is 12.
							int score = Integer.parseInt(str);
							if (score > 0) {
								totalScore += score;
							}
						}
						// Submits the total with the same level value that the scene passes to its
						// base class.
						ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf(totalScore), Integer.valueOf(8));

						// The level is stored both in settings and in Conf.gameLevel.
						Conf.saveSetting("LastGameLevel", String.valueOf(8));
						Conf.gameLevel = 8;

						MainActivity ma = (MainActivity) CCDirector.sharedDirector().getActivity();
						ma.showProgressDialog();
					}
				});
			} else if (CGRect.make(mGoRetry.getPosition(), mGoRetry.getContentSize()).contains(p.x, p.y) && mPressedButton == mGoRetry) {
				mGoRetry.setColor(ccColor3B.ccWHITE);
				SoundHelper.playSound(R.raw.snd_select_item);

				// Re-selecting the same stage resets Stage before the fresh scene reads its time
				// budget and preset bits.
				Stage.setStage(mStageNo);
				MainActivity.replaceScene(newSameScene());
			} else if (CGRect.make(mGoMainMenu.getPosition(), mGoMainMenu.getContentSize()).contains(p.x, p.y) && mPressedButton == mGoMainMenu) {
				mGoMainMenu.setColor(ccColor3B.ccWHITE);
				SoundHelper.playSound(R.raw.snd_select_item);

				MainActivity.replaceScene(new MenuScene());
			} else if (CGRect.make(mGoStar.getPosition(), mGoStar.getContentSize()).contains(p.x, p.y) && mPressedButton == mGoStar) {
				mGoStar.setColor(ccColor3B.ccWHITE);
				SoundHelper.playSound(R.raw.snd_select_item);

				// find and show our app's Google Play Page
				Activity mainActivity = CCDirector.sharedDirector().getActivity();
				// Opens the app's store listing through an ACTION_VIEW intent with a market URI.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brirato.BlockTransformers"));
				mainActivity.startActivity(intent);
			}
			// Cleared after every release so that the next touch can start a new press.
			mPressedButton = null;
			return true;
		}
	}

	/**
	 * Touch handler for the pause overlay; it follows the same press, move and release scheme as
	 * GameOverLayer, with mRestart added to the pause buttons.
	 */
	public class PauseLayer extends CCLayer {
		private CCSprite mPressedButton = null;

		@Override
		public boolean ccTouchesBegan(MotionEvent event) {
			// Unlike GameOverLayer, each press re-tests the buttons and sets mPressedButton only
			// on a hit.
			CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
			if (CGRect.make(mPsResume.getPosition(), mPsResume.getContentSize()).contains(p.x, p.y)) {
				mPressedButton = mPsResume;
			} else if (CGRect.make(mPsOptions.getPosition(), mPsOptions.getContentSize()).contains(p.x, p.y)) {
				mPressedButton = mPsOptions;
			} else if (CGRect.make(mPsMainMenu.getPosition(), mPsMainMenu.getContentSize()).contains(p.x, p.y)) {
				mPressedButton = mPsMainMenu;
			} else if (CGRect.make(mRestart.getPosition(), mRestart.getContentSize()).contains(p.x, p.y)) {
				mPressedButton = mRestart;
			}
			return true;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event) {
			boolean stopPropagation = false;
			if (mPressedButton == null) {
				stopPropagation = false;
			} else {
				CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
				if (CGRect.make(mPsResume.getPosition(), mPsResume.getContentSize()).contains(p.x, p.y) && mPressedButton == mPsResume) {
					mPsResume.setColor(ccColor3B.ccGRAY);
				} else if (CGRect.make(mPsOptions.getPosition(), mPsOptions.getContentSize()).contains(p.x, p.y) && mPressedButton == mPsOptions) {
					mPsOptions.setColor(ccColor3B.ccGRAY);
				} else if (CGRect.make(mPsMainMenu.getPosition(), mPsMainMenu.getContentSize()).contains(p.x, p.y) && mPressedButton == mPsMainMenu) {
					mPsMainMenu.setColor(ccColor3B.ccGRAY);
				} else if (CGRect.make(mRestart.getPosition(), mRestart.getContentSize()).contains(p.x, p.y) && mPressedButton == mRestart) {
					mRestart.setColor(ccColor3B.ccGRAY);	
				} else {
					mPsResume.setColor(ccColor3B.ccWHITE);
					mPsOptions.setColor(ccColor3B.ccWHITE);
					mPsMainMenu.setColor(ccColor3B.ccWHITE);
					mRestart.setColor(ccColor3B.ccWHITE);
				}
				stopPropagation = true;
			}
			return stopPropagation;
		}

		@Override
		public boolean ccTouchesEnded(MotionEvent event) {
			CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
			if (CGRect.make(mPsResume.getPosition(), mPsResume.getContentSize()).contains(p.x, p.y) && mPressedButton == mPsResume) {
				mPsResume.setColor(ccColor3B.ccWHITE);
				SoundHelper.playSound(R.raw.snd_select_item);

				CGSize ws = CCDirector.sharedDirector().displaySize();
				// Resume parks every pause sprite back at the top edge and disables pause touches
				// before the countdown restarts play.
				mPsBackground.setPosition(0, ws.height);
				mPsPaused.setPosition(0, ws.height);
				mPsResume.setPosition(0, ws.height);
				mPsOptions.setPosition(0, ws.height);
				mPsMainMenu.setPosition(0, ws.height);
				mPsLayer.setIsTouchEnabled(false);
				mRestart.setPosition(0, ws.height);
				mRestart.setVisible(false);
				// The countdown runs with no delay; resumeGame, which restarts the timer, is
				// assumed to follow it.
				playCountDown(0.0f);

			} else if (CGRect.make(mPsOptions.getPosition(), mPsOptions.getContentSize()).contains(p.x, p.y) && mPressedButton == mPsOptions) {
				mPsOptions.setColor(ccColor3B.ccWHITE);
				SoundHelper.playSound(R.raw.snd_select_item);

				// do Options here
				Activity mainActivity = CCDirector.sharedDirector().getActivity();
				Intent intent = new Intent(mainActivity, OptionsActivity.class);
				mainActivity.startActivity(intent);

			} else if (CGRect.make(mPsMainMenu.getPosition(), mPsMainMenu.getContentSize()).contains(p.x, p.y) && mPressedButton == mPsMainMenu) {
				mPsMainMenu.setColor(ccColor3B.ccWHITE);
				SoundHelper.playSound(R.raw.snd_select_item);

				// Drops unused textures before pushing the menu with a one-second fade.
				CCTextureCache.sharedTextureCache().removeUnusedTextures();
				CCDirector.sharedDirector().pushScene(CCFadeTransition.transition(1, new MenuScene()));

			} else if (CGRect.make(mRestart.getPosition(), mRestart.getContentSize()).contains(p.x, p.y) && mPressedButton == mRestart) {
				mRestart.setColor(ccColor3B.ccWHITE);
				SoundHelper.playSound(R.raw.snd_select_item);

				// Restart reloads the current stage from Stage, the same way as Retry on the
				// result overlay.
				Stage.setStage(mStageNo);
				MainActivity.replaceScene(newSameScene());
			}
			mPressedButton = null;
			return true;
		}
	}

	
	@Override
	protected CCScene newSameScene() {
		// Used by Next Stage, Retry and Restart; it builds from whatever stage Stage currently
		// holds.
		return new StageScene();
	}

	@Override
	public void dropBlockDown() {
		// mStopFalling is set by showStageClear and gameOver, so no drop happens once a result is
		// shown.
		if(!mStopFalling) {
			mSink.dropBlockDown();
			processBlockTransition();
			
			SoundHelper.playSound(R.raw.snd_drop_down);
		}
	}

	@Override
	public void startToFall() {
		// if no bit_25 block is left, clear the stage
		boolean pass = true;
		// Scans the 10-by-20 grid for any remaining "bit_25" bit; the break leaves only the inner
		// loop, but pass stays false after that.
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 10; x++) {
				if (mSink.allBits[x][y] != null && mSink.allBits[x][y].img.equals("bit_25")) {
					pass = false;
					break;
				}
			}
		}
		// Called before each new block falls, so clearing the last target bit ends the stage
		// instead of spawning another block.
		if (pass) {
			showStageClear();
		} else {
			super.startToFall();
		}
	}
	
	@Override
	public void resumeGame() {
		super.resumeGame();
		// Starts a new timing span; mRemainSec already holds the time left from earlier spans.
		mStartTime = System.nanoTime();
	}	
	
	@Override
	public void pauseGame() {
		// A second pause would subtract the same span again, so repeat calls return early.
		if(mGamePaused) return;
		
		super.pauseGame();
		// Adds the whole seconds of the span just ended; the integer division drops the fraction,
		// so 2.7 s counts as 2.
		mRemainSec -= (System.nanoTime() - mStartTime)/1000000000;
		
		CGSize ws = CCDirector.sharedDirector().displaySize();
		// The restart button is centred horizontally at one fifteenth of the screen height, below
		// the base pause buttons.
		mRestart.setPosition((ws.width - mRestart.getContentSize().width) / 2.0f, 2.0f * (ws.height / 30.0f));
		mRestart.setVisible(true);
	}
	
	@Override
	public BlockT getRandomBlock() {
		// Blocks come from the stage's fixed sequence, and the second pattern index is derived
		// from the first.
		int patternIdx = Stage.getNextBlockIndex();
		int patternIdx2 = BlockBOM.getPatternIdx2(patternIdx);
		return new BlockT(patternIdx, patternIdx2, mSink.bitSize);
	}
	
	@Override 
	public int inquiryScores(int lines) { // Score-based, we won't implement this
		// Line scores are not used in stage mode, because the score shown is the star rating from
		// time.
		return 0;
	}
	
	@Override
	public int inquiryComboScores(int comboTimes, int lines) { // Score-based, we won't implement this
		return 0;
	}
	
	@Override
	public void increaseScores(int lines, int score) { // Score-based, we won't implement this
	}

	// Refresh the star score from the remaining time
	public void onTimeRefreshCheck(float dt) {
		// Conf.openGameMode is set to null when a result is shown, which stops the refresh; it
		// also stops while paused, when the timer is not running.
		if(!mGamePaused && Conf.openGameMode != null){
			// Time left equals the seconds at the last resume minus the whole seconds since then.
			int sec = mRemainSec - (int)((System.nanoTime()-mStartTime)/1000000000);
			displayStarScore(sec);
		}
	}
	
	private void displayStarScore(int sec) {
		// Negative time is clamped, so an overrun shows 0 stars rather than a negative count.
		if (sec < 0) { sec = 0; }
		float ratio = 1.0f * sec / Stage.getTotalSec();
		// Adding 0.9 rounds up unless the fraction is under 0.1. With a 120 s budget: 120 s gives
		// 10, 60 s gives 5, 2 s gives 1 and 1 s gives 0.
		int starScore = (int)(10 * ratio + 0.9f);
		mScoresLabel.setString(ViewHelper.encodeScoreToStar(starScore));
	}
	
	private void showStageClear() {
		// Stops further drops and, through openGameMode, the star refresh, so the shown score
		// stays fixed.
		mStopFalling = true;
		Conf.openGameMode = null;

		// Initialize mStageClear move overlay
		mGoBackground.setVisible(true);
		mGoSubmit.setVisible(true);
		mGoRetry.setVisible(true);
		mGoMainMenu.setVisible(true);
		mNextStage.setVisible(true);
		mStageClear.setVisible(true);
		mGoScoreBrd.setVisible(true);
		mGoDifficulty.setVisible(true);
		mGoStar.setVisible(true);
		mGoRateMe.setVisible(true);
		mYourScoreLabel.setVisible(true);
		mBestScoreLabel.setVisible(true);
		// The stage number on the result board is 1-based, as on the side panel.
		mGoDifficulty.setString("STAGE  " + (mStageNo + 1));
		
		ViewHelper.scaleSprite(mGoDifficulty);

		// Computes the final time the same way as onTimeRefreshCheck, so the score on the board
		// matches the last star refresh.
		int sec = mRemainSec - (int)((System.nanoTime()-mStartTime)/1000000000);
		displayStarScore(sec);

		// Same star formula but without clamping sec first, so the outer max keeps overruns at 0;
		// for sec = -20 and a total of 100, the value is -2 + 0.9 = -1.1, which becomes -1 and
		// then 0.
		int yourScore = Math.max(0, (int)(1.0f*sec/Stage.getTotalSec() * 10.0f + 0.9f));
		// With no saved setting the default "-1" splits to one entry, meaning stage 0 is not yet
		// passed.
		String scoreStr = Conf.loadSetting("StageScores", "-1");	// -1 means this level is not passed yet
		String[] strs = scoreStr.split(",");
		int bestScore;
		// Stages beyond the stored list have never been scored, so they compare as -1 and any
		// score of 0 or more counts as best.
		if (mStageNo >= strs.length) {
			bestScore = -1;	//never saved
		} else {
			bestScore = Integer.parseInt(strs[mStageNo]);
		}

		// The comparison is strict, so a score equal to the best is not saved again.
		boolean isBest = yourScore > bestScore;
		
		if(isBest) {
			// Overwrites in place only when the stage already has an entry; otherwise the padding
			// loop below appends it.
			if (mStageNo < strs.length) {
				strs[mStageNo] = String.valueOf(yourScore);
			}
			
			// Save to preference if the new score is best
			StringBuffer sb = new StringBuffer();
			// Rewrites the list. If it is too short, -1 entries are padded up to this stage, and
			// the new score goes last; for example, "5" at stage 2 with 7 stars becomes "5,-1,7".
			int i = 0;
			for (i = 0; i < strs.length; i++) {
				sb.append(strs[i]);
				if (i < strs.length-1) { sb.append(","); }
			}
			// Pad missing stages up to the current one
			for (i = strs.length; i <= mStageNo; i++) {
				sb.append(",");
				sb.append(i == mStageNo ? String.valueOf(yourScore) : "-1");
			}
			Conf.saveSetting("StageScores", sb.toString());
			// StageProgress keeps the highest 0-based stage ever cleared and only grows.
			int currProgress = Integer.parseInt(Conf.loadSetting("StageProgress", "-1"));
			if (mStageNo > currProgress) { Conf.saveSetting("StageProgress", mStageNo + ""); }	// Only save if stage is passed for the first time

			String starStr = ViewHelper.encodeScoreToStar(yourScore);
			mYourScoreLabel.setString(starStr);
			// On a new best, both labels show the same stars; otherwise the best label shows the
			// stored value.
			mBestScoreLabel.setString(starStr);
		} else {
			mYourScoreLabel.setString(ViewHelper.encodeScoreToStar(yourScore));
			mBestScoreLabel.setString(ViewHelper.encodeScoreToStar(bestScore));
		}

		playStageClearSound();
		
		// The result animations all start from this offset; it is 0 here, while gameOver uses the
		// length of the board animation.
		float delay = 0.0f;

		// Each element jumps to the top edge and then slides to a height given as a percentage of
		// the screen. The start times are staggered: the background takes 0.3 s, the title bounces
		// for 0.7 s, the board enters at 1.3 s and later items follow at 0.2 s steps.
		CGSize ws = CCDirector.sharedDirector().displaySize();

		// overlay animation
		mGoBackground.runAction(CCSequence.actions(
				CCDelayTime.action(delay),
				CCMoveTo.action(0.0f, CGPoint.ccp(0.0f, ws.height)), 
				CCMoveTo.action(0.3f, CGPoint.ccp(0.0f, 0.0f))
		));

		// Stage clear
		mStageClear.runAction(CCSequence.actions(
				CCDelayTime.action(0.3f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mStageClear.getContentSize().width)/2.0f, ws.height)),
				CCEaseBounceOut.action(CCMoveTo.action(0.7f, CGPoint.ccp((ws.width-mStageClear.getContentSize().width)/2.0f, ws.height / 100.0f * 75.0f)))
		));

		// Score board
		mGoScoreBrd.runAction(CCSequence.actions(
				CCDelayTime.action(1.3f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoScoreBrd.getContentSize().width)/2.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp((ws.width-mGoScoreBrd.getContentSize().width)/2.0f, ws.height / 100.0f * 49.0f))),
				CCCallFuncND.action(this, "playStagePassSound", (isBest)) // Passed the stage
		));

		// Stage number
		mGoDifficulty.runAction(CCSequence.actions(
				CCDelayTime.action(1.8f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoDifficulty.getContentSize().width)/2.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp((ws.width-mGoDifficulty.getContentSize().width)/2.0f, ws.height / 100.0f * 67.0f)))
		));

		// Your Score 
		mYourScoreLabel.runAction(CCSequence.actions(
				CCDelayTime.action(2.0f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp(ws.width / 100.0f * 60.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp(ws.width / 100.0f * 60.0f, ws.height / 100.0f * 61.0f)))
		));

		// Best Score
		mBestScoreLabel.runAction(CCSequence.actions(
				CCDelayTime.action(2.2f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp(ws.width / 100.0f * 60.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp(ws.width / 100.0f * 60.0f, ws.height / 100.0f * 55.0f)))
		));

		// Next Stage
		if (mStageNo < Stage.getTotalStage()-1) {
			// Next Stage slides in only when a later stage exists; on the last stage it stays
			// parked at the top edge.
			mNextStage.runAction(CCSequence.actions(
					CCDelayTime.action(2.4f + delay),
					CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mNextStage.getContentSize().width)/2.0f, ws.height)),
					CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp((ws.width-mNextStage.getContentSize().width)/2.0f, ws.height / 100.0f * 34.0f)))
			));
		}
		
		// Submit
		mGoSubmit.runAction(CCSequence.actions(
				CCDelayTime.action(2.6f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoSubmit.getContentSize().width)/2.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp((ws.width-mGoSubmit.getContentSize().width)/2.0f, ws.height / 100.0f * 24.0f)))
		));

		// Retry
		mGoRetry.runAction(CCSequence.actions(
				CCDelayTime.action(2.8f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoRetry.getContentSize().width)/2.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp((ws.width-mGoRetry.getContentSize().width)/2.0f, ws.height / 100.0f * 14.0f)))
		));

		// Main Menu
		mGoMainMenu.runAction(CCSequence.actions(
				CCDelayTime.action(3.0f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoMainMenu.getContentSize().width)/2.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp((ws.width-mGoMainMenu.getContentSize().width)/2.0f, ws.height / 100.0f * 4.0f)))
		));

		// Star
		mGoStar.runAction(CCSequence.actions(
				CCDelayTime.action(3.2f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp(ws.width - mGoStar.getContentSize().width, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp(ws.width - mGoStar.getContentSize().width, 0.0f)))
		));

		// Rate Me
		mGoRateMe.runAction(CCSequence.actions(
				CCDelayTime.action(3.2f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp(ws.width - mGoStar.getContentSize().width / 10.0f*7 - mGoRateMe.getContentSize().width, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp(ws.width - mGoStar.getContentSize().width / 10.0f*7 - mGoRateMe.getContentSize().width, 0.0f)))
		));

		// Overlay touchable
		mGoLayer.setIsTouchEnabled(true);
		// The ad view is an Android view, so its visibility is changed on the main thread.
		MainActivity.mainActivityHandler.post(new Runnable() {
			public void run() {
				Conf.adView.setVisibility(View.VISIBLE);
			}
		});

		// Background music pauses while the result overlay is shown.
		SoundHelper.pauseMusic();
	}

	@Override
	public void gameOver() {
		// Failure overlay: it freezes play and the star refresh, as showStageClear does, but shows
		// only Retry and Main Menu.
		mStopFalling = true;
		Conf.openGameMode = null;

		// Initialize game over overlay move
		mGoBackground.setVisible(true);
		mGoRetry.setVisible(true);
		mGoMainMenu.setVisible(true);
		mStageFailed.setVisible(true);
		mGoScoreBrd.setVisible(true);
		mGoDifficulty.setVisible(true);
		mYourScoreLabel.setVisible(true);
		mBestScoreLabel.setVisible(true);

		playGameOverSound();
		// The overlay waits for the board's own game-over animation, whose length the sink
		// returns.
		float delay = mSink.playGameOverAnimation();

		mGoDifficulty.setString("STAGE  " + (mStageNo + 1));
		// A failed run always shows a score of -1.
		mYourScoreLabel.setString(ViewHelper.encodeScoreToStar(-1));
		String scoreStr = Conf.loadSetting("StageScores", "-1");
		String[] strs = scoreStr.split(",");
		// The best score reads the same list as showStageClear; a stage with no entry shows -1.
		mBestScoreLabel.setString(ViewHelper.encodeScoreToStar((mStageNo >= strs.length) ? -1 : Integer.parseInt(strs[mStageNo])));
		
		CGSize ws = CCDirector.sharedDirector().displaySize();

		// overlay animation
		mGoBackground.runAction(CCSequence.actions(
				CCDelayTime.action(delay),
				CCMoveTo.action(0.0f, CGPoint.ccp(0.0f, ws.height)), 
				CCMoveTo.action(0.3f, CGPoint.ccp(0.0f, 0.0f))
		));

		// Stage Failed
		mStageFailed.runAction(CCSequence.actions(
				CCDelayTime.action(0.3f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mStageFailed.getContentSize().width)/2.0f, ws.height)),
				CCEaseBounceOut.action(CCMoveTo.action(0.7f, CGPoint.ccp((ws.width-mStageFailed.getContentSize().width)/2.0f, ws.height / 100.0f * 73.0f)))
		));

		// Score board
		mGoScoreBrd.runAction(CCSequence.actions(
				CCDelayTime.action(1.3f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoScoreBrd.getContentSize().width)/2.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp((ws.width-mGoScoreBrd.getContentSize().width)/2.0f, ws.height / 100.0f * 45.0f)))
		));

		// Stage number
		mGoDifficulty.runAction(CCSequence.actions(
				CCDelayTime.action(1.8f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoDifficulty.getContentSize().width)/2.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp((ws.width-mGoDifficulty.getContentSize().width)/2.0f, ws.height / 100.0f * 63.0f)))
		));

		// Your Score 
		mYourScoreLabel.runAction(CCSequence.actions(
				CCDelayTime.action(2.0f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp(ws.width / 100.0f * 60.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp(ws.width / 100.0f * 60.0f, ws.height / 100.0f * 57.0f)))
		));

		// Best Score
		mBestScoreLabel.runAction(CCSequence.actions(
				CCDelayTime.action(2.2f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp(ws.width / 100.0f * 60.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp(ws.width / 100.0f * 60.0f, ws.height / 100.0f * 51.0f)))
		));

		// Retry
		mGoRetry.runAction(CCSequence.actions(
				CCDelayTime.action(2.4f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoRetry.getContentSize().width)/2.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp((ws.width-mGoRetry.getContentSize().width)/2.0f, ws.height / 100.0f * 27.0f)))
		));

		// Main Menu
		mGoMainMenu.runAction(CCSequence.actions(
				CCDelayTime.action(2.6f + delay),
				CCMoveTo.action(0.0f, CGPoint.ccp((ws.width-mGoMainMenu.getContentSize().width)/2.0f, ws.height)),
				CCEaseExponentialIn.action(CCMoveTo.action(0.5f, CGPoint.ccp((ws.width-mGoMainMenu.getContentSize().width)/2.0f, ws.height / 100.0f * 13.0f)))
		));

		// Overlay touchable
		mGoLayer.setIsTouchEnabled(true);
		// Shows the ad view on the main thread, as showStageClear does.
		MainActivity.mainActivityHandler.post(new Runnable() {
			public void run() {
				Conf.adView.setVisibility(View.VISIBLE);
			}
		});
		SoundHelper.pauseMusic();
	}

	public void playStageClearSound() {
		SoundHelper.playSound(R.raw.snd_levelup);
	}
	
	public void playStagePassSound(Object sender, Object data) {
		// The flag arrives from CCCallFuncND as a boxed Boolean and is read back through toString;
		// the pass sound plays only on a new best.
		boolean isBest = Boolean.parseBoolean(data.toString());
		if (isBest) { SoundHelper.playSound(R.raw.snd_stage_pass); }
	}

}
