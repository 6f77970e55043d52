/*
 * A ClassicScene variant in which a second countdown runs beside the falling countdown. Both
 * counters drop on each falling check. When a block locks after the raising count has run out, the
 * sink is asked to raise a row, and the count is reset to a period that depends on the level. A
 * bubble sprite climbs to show how far the count has run. Shaking triggers explosions that cost
 * 500 points per line. If falling is stopped at that moment, the request waits until startToFall
 * or startToFallLite runs it.
 */
package com.brirato.BlockTransformers;

import android.view.View;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class RaisingScene extends ClassicScene {

	/**
	 * A 1-based speed level, used as an index into mSpeedTable and in the score multiplier.
	 */
	private int mSpeedLevel;
	private CCCallFunc mStartToFallLiteFunc;
	private CCCallFunc mGameOverFunc;
	private boolean mExplodeWaiting;
	private int mExplodeWaitingLine;

	// プロパティ等
	private CCSprite mBubble;
	/**
	 * The raising period comes from mRaisingTable by level, capped at the last entry: level 3
	 * gives 1000 and level 20 gives index min(20,15)-1=14, which is 400.
	 */
	private int mCurrRaisingSpeed;
	private int mRaisingCount;

	// 定数
	private static final int[] mRaisingTable = { 1100, 1050, 1000, 950, 900,
			850, 800, 750, 700, 650, 600, 550, 500, 450, 400 };

	public RaisingScene(int gameLevel, int speedLevel) {
		super(gameLevel);

		mSpeedLevel = speedLevel;
		// Every 10 cleared lines raise the level by one.
		mEveryNLines = 10;

		mStartToFallLiteFunc = CCCallFunc.action(this, "startToFallLite");
		mGameOverFunc = CCCallFunc.action(this, "gameOver");
		mExplodeWaiting = false;

		mCurrFallingSpeed = mSpeedTable[mSpeedLevel - 1];
		mFallingCount = mCurrFallingSpeed;
		mCurrRaisingSpeed = mRaisingTable[Math.min(mLevel,
				mRaisingTable.length) - 1];
		mRaisingCount = mCurrRaisingSpeed;

		mBubble = ViewHelper.loadSprite("game", "bubble", true);
		mBubble.setRelativeAnchorPoint(false);
		addChild(mBubble);
		updateBubblePosition();
	}

	public RaisingScene(GameStateWrapper gsw) {
		super(gsw);

		mSpeedLevel = gsw.speedLevel;
		mEveryNLines = 10;

		mStartToFallLiteFunc = CCCallFunc.action(this, "startToFallLite");
		mGameOverFunc = CCCallFunc.action(this, "gameOver");
		mExplodeWaiting = false;

		// Restores the saved counters instead of recomputing them, so the bubble resumes where it
		// was.
		mCurrRaisingSpeed = gsw.currRaisingSpeed;
		mRaisingCount = gsw.raisingCount;

		mBubble = ViewHelper.loadSprite("game", "bubble", true);
		mBubble.setRelativeAnchorPoint(false);
		addChild(mBubble);
		updateBubblePosition();
	}

	@Override
	public Sink generateSink() {
		return new SinkR(mLayout.get("Sink").size, this);
	}

	@Override
	public Sink generateSink(GameStateWrapper gsw) {
		return new SinkR(mLayout.get("Sink").size, this, gsw);
	}

	@Override
	public void startToFall() {

		mTouchLayer.buttonDetectionEnabled = true;
		if (!mGamePaused) {
			mStopFalling = false;
		}

		// An explosion queued while falling was stopped runs now; otherwise the ad is hidden and
		// the music starts.
		if (mExplodeWaiting) {
			mExplodeWaiting = false;
			doExplodeLines(mExplodeWaitingLine);
		} else {

			// The visibility change is posted to the main activity's handler so it runs on that
			// handler's thread.
			MainActivity.mainActivityHandler.post(new Runnable() {
				@Override
				public void run() {
					Conf.adView.setVisibility(View.INVISIBLE);
				}
			});

			SoundHelper.startMusic();
		}
	}

	@Override
	public int inquiryScores(int lines) {
		int score = mScoreTable[lines];
		// The multiplier is 1 + (speed-1)/8, with speed capped at the table length; at speed 5 a
		// table score of 100 becomes 150.
		return (int) (score * (1 + ((float) Math.min(mSpeedLevel,
				mSpeedTable.length) - 1) / 8));
	}

	@Override
	public int inquiryComboScores(int comboTimes, int lines) {
		// Single combos earn nothing; combo 3 clearing 2 lines at speed 1 gives 3*100*2 = 600.
		return (comboTimes <= 1) ? 0 : (int) (comboTimes * 100 * lines * (1 + ((float) Math
				.min(mSpeedLevel, mSpeedTable.length) - 1) / 8));
	}

	@Override
	public void increaseScores(int lines, int score) {
		mScores += inquiryScores(lines) + score;
		mScoresLabel.setString(String.format("%7d", mScores));
		mLines += lines;
		mLinesLabel.setString(String.format("%7d", mLines));
		// Level = lines/10 + 1, so 25 lines gives level 3; it only ever rises here.
		int lv = (mLines / mEveryNLines) + 1;
		if (lv > mLevel) {
			mLevel = lv;
			mLevelLabel.setString(String.format("%7d", mLevel));
			// 上昇処理の速さ変更
			mCurrRaisingSpeed = mRaisingTable[Math.min(mLevel,
					mRaisingTable.length) - 1];
			// LEVEL UP!表示
			SoundHelper.playSound(R.raw.snd_levelup);
			// A five-line clear shows "perfect" in place of the level-up image.
			if (lines != 5) {
				mSink.showImageAtHeader("game", "level_up");
			}
		}
		if (lines == 5) {
			// 5列消し表示
			mSink.showImageAtHeader("game", "perfect");
		}
	}

	@Override
	public void onFallingCheck(float dt) {
		if (false == mStopFalling) {
			// Both counters fall together while blocks are moving; the raising count may go below
			// zero until the next lock.
			mFallingCount--;
			mRaisingCount--;

			updateBubblePosition();

			if (mFallingCount <= 0) {
				boolean moveDown = mSink.moveBlockDown(-1);
				if (moveDown) {
					// 実際の移動処理
					mFallingCount = mCurrFallingSpeed;
					// 動けたときにもう一回動けるかどうか判定する 動けなくなったら次回の判定で下に移動するようにする
					if (false == mSink.canMove(3).can) {
						// Gives a 60-tick grace period before locking, so the block can still
						// slide once it touches down.
						mLastFalling = true;
						mFallingCount = 60;
					}
				} else {
					// 動けないが一つ前は動けたときにはカウント増やして放置 それでもだめなら落とす
					if (mLastFalling) {
						// A row is raised only if the raising count had run out when the block
						// locked.
						boolean raiseRow = mRaisingCount <= 0;
						processBlockTransition(raiseRow);
						SoundHelper.playSound(R.raw.snd_hit_bottom);
					} else {
						mLastFalling = true;
						mFallingCount = 60;
					}
				}
			}
		}
	}

	/**
	 * Stops falling and turns off buttons while the sink places the block, with the start-to-fall
	 * and game-over callbacks. On success it spawns the next block and resets state; a false
	 * result ends the game.
	 */
	private void processBlockTransition(boolean raiseRow) {
		mLastFalling = false;
		mStopFalling = true;
		mTouchLayer.buttonDetectionEnabled = false;
		if (((SinkR) mSink)
				.putCurrBlockBitToSink(mStartToFallFunc, mGameOverFunc, raiseRow, mLevel)) {
			BlockT block = getOneFromNextBlocks();
			mSink.putBlockStartPosition(block);
			mFallingCount = mCurrFallingSpeed;
			mHeld = false;
			mRotateCount = 0;

			if (raiseRow) {
				// Only a raise restarts the raising countdown.
				mRaisingCount = mCurrRaisingSpeed;
				updateBubblePosition();
			}
		} else {
			gameOver();
		}
	}

	@Override
	public void dropBlockDown() {
		if (false == mStopFalling) {
			int plus = 20;

			// The compound assignment truncates: at speed 4, 20*1.375=27.5 adds 27.
			plus *= 1 + ((float) Math.min(mSpeedLevel, mSpeedTable.length) - 1) / 8;
			mScores += plus;

			mSink.dropBlockDown();
			// A hard drop locks at once, raising a row if the count has run out.
			processBlockTransition(mRaisingCount <= 0);

			SoundHelper.playSound(R.raw.snd_drop_down);

			mScoresLabel.setString(String.format("%7d", mScores));
		}
	}

	@Override
	public void pauseGame() {
		super.pauseGame();

		// シェイク時の処理は登録停止
		((MainActivity) CCDirector.sharedDirector().getActivity())
				.unregisterShakeListener();
	}

	@Override
	public void resumeGame() {
		super.resumeGame();

		// シェイク時の処理は登録を復活
		((MainActivity) CCDirector.sharedDirector().getActivity())
				.registerShakeListener();
	}

	// シェイク時の処理
	public void shakeCommand() {
		// 爆弾投下の魔法：4列消し
		doExplodeLines(4);
	}

	@Override
	public GameStateWrapper saveGameState() {

		GameStateWrapper gsw = super.saveGameState();

		// The superclass may return null; only a non-null state gets the extra fields and is
		// stored as the "GameState" setting.
		if (gsw != null) {
			gsw.speedLevel = mSpeedLevel;
			gsw.currRaisingSpeed = mCurrRaisingSpeed;
			gsw.raisingCount = mRaisingCount;

			String gameState = SerializationHelper.serializeObjectToString(gsw);
			Conf.saveSetting("GameState", gameState);
		}

		return gsw;
	}

	// バブルの位置を更新する
	public void updateBubblePosition() {
		// Puts the bubble just left of the sink.
		float x = mSink.getPosition().x - mSink.bitSize.width / 2
				- mBubble.getContentSize().width * 0.6f;
		float y = mSink.bitSize.height * 23;
		// Travel spans 23 bit heights and grows as the count runs down: with period 1000 and 250
		// left, the offset is 0.75*23 heights; Math.max keeps negative counts from overshooting.
		y = (y - ((float) Math.max(0, mRaisingCount) / mCurrRaisingSpeed * y))
				+ mSink.getPosition().y
				- mSink.bitSize.height
				/ 2
				- mBubble.getContentSize().height * 0.6f;
		// Moves the sprite only when its whole-pixel y changes.
		if ((int) y != (int) mBubble.getPosition().y) {
			mBubble.setPosition(x, y);
		}
	}

	public void doExplodeLines(int lineCount) {
		if (!mGamePaused) {
			// While falling is stopped the request is stored, and a later request replaces it.
			if (mStopFalling) {
				mExplodeWaiting = true;
				mExplodeWaitingLine = lineCount;
			} else {
				int count = ((SinkR) mSink).numberOfLinesToExplode(lineCount);
				if (count > 0) {
					// 最大爆破列数は500点の際1列とする
					int enoughForLine = mScores / 500;
					if (enoughForLine == 0) {
						mSink.showImageAtHeader("game", "no_score");
					} else {
						// 爆破実行
						mStopFalling = true;
						count = Math.min(count, enoughForLine);
						int minusScore = count * 500;
						float range = mSink.bitSize.width * 3f;
						// Shakes the scene seven times through five 0.02 s moves, about 0.7 s in
						// all.
						runAction(CCRepeat.action(CCSequence.actions(
								CCMoveTo.action(0.02f, CGPoint.ccp(range, 0f)),
								CCMoveTo.action(0.02f, CGPoint.ccp(-range, 0f)),
								CCMoveTo.action(0.02f, CGPoint.ccp(0f, range)),
								CCMoveTo.action(0.02f,
										CGPoint.ccp(0f, -range)),
								CCMoveTo.action(0.02f, CGPoint.ccp(0f, 0f))), 7));
						((SinkR) mSink)
								.explodeLines(count, minusScore, 0.8f,
										mStartToFallLiteFunc);
						mScores -= minusScore;
						mScoresLabel.setString(String.format("%7d", mScores));
						mLastFalling = false;
						mFallingCount = mCurrFallingSpeed;
					}
				}
			}
		}
	}

	public void startToFallLite() {
		if (!mGamePaused) {
			// Resumes falling without the music and ad steps of startToFall, then runs any queued
			// explosion.
			mStopFalling = false;
			if (mExplodeWaiting) {
				mExplodeWaiting = false;
				doExplodeLines(mExplodeWaitingLine);
			}
		}
	}

	@Override
	public void gameOver() {
		super.gameOver();

		// シェイク時の処理は登録停止
		((MainActivity) CCDirector.sharedDirector().getActivity())
				.unregisterShakeListener();
	}

	@Override
	public String getGameLevelString() {
		// Game levels 4–7 have labels; any other level gives an empty string.
		return mGameLevel == 4 ? "- Raising : EASY -"
				: mGameLevel == 5 ? "- Raising : MEDIUM -"
						: mGameLevel == 6 ? "- Raising : ADVANCED -"
								: mGameLevel == 7 ? "- Raising : DIFFICULT -"
										: "";
	}

	@Override
	protected CCScene newSameScene() {
		return new RaisingScene(mGameLevel, mSpeedLevel);
	}
}
