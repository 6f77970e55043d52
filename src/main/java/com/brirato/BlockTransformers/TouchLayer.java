package com.brirato.BlockTransformers;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Hashtable;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

/**
 * Turns touches into block commands. Gesture mode: a horizontal drag moves the block a cell per
 * Conf.sensitivityRatio pixels, a drag down moves it down, a quick flick down drops it, a quick
 * flick up transforms it and a tap turns it. Button mode: the enabled buttons of the "BtnLayout"
 * setting in a row below the board, repeating while held. In both modes a tap on the hold or
 * pause area holds or pauses. Block commands are sent only while buttonDetectionEnabled.
 */
public class TouchLayer extends CCLayer {
	// a flick is a move of two sensitivity steps within this many milliseconds
	private static final long FLICK_TIME = 150;

	private static final String[] BUTTON_IMAGES = { null, "btn_move_left", "btn_move_right",
			"btn_turn_left", "btn_turn_right", "btn_move_down", "btn_drop_down", "btn_transform" };

	public boolean buttonDetectionEnabled;

	private IOperationCommand mScene;
	private Hashtable<String, CGRect> mLayout;

	// gesture tracking: start point, points already turned into steps, the points (ms since down, x, y)
	private float mStartX, mStartY, mStepX, mStepY;
	private boolean mMoved;
	private ArrayList<float[]> mTrail = new ArrayList<float[]>();

	// button mode
	private ArrayList<CCSprite> mButtons = new ArrayList<CCSprite>();
	private ArrayList<Integer> mButtonCodes = new ArrayList<Integer>();
	private CCSprite mPressedButton;
	private int mPressedCode;
	private float mPressedTime, mNextRepeatTime;

	public TouchLayer(IOperationCommand scene, Hashtable<String, CGRect> layout) {
		mScene = scene;
		mLayout = layout;
		buttonDetectionEnabled = false;
		setIsTouchEnabled(true);

		if (Conf.buttonModeEnabled) {
			// "1T,3T,4F,...": button code, then T when it is shown
			for (String item : Conf.loadSetting("BtnLayout", "1T,3T,4F,7T,5F,6T,2T").split(",")) {
				if (item.length() == 2 && item.charAt(1) == 'T') {
					int code = item.charAt(0) - '0';
					CCSprite button = ViewHelper.loadSprite("game", BUTTON_IMAGES[code], true);
					mButtons.add(button);
					mButtonCodes.add(code);
					addChild(button);
				}
			}
			// spread evenly over the button row
			CGRect row = mLayout.get("Buttons");
			float slot = row.size.width / Math.max(1, mButtons.size());
			for (int i = 0; i < mButtons.size(); i++) {
				CCSprite button = mButtons.get(i);
				button.setPosition(row.origin.x + slot * i + (slot - button.getContentSize().width) / 2,
						row.origin.y + (row.size.height - button.getContentSize().height) / 2);
			}
		}
	}

	private CGPoint toGL(MotionEvent event) {
		return CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		CGPoint p = toGL(event);
		mStartX = mStepX = p.x;
		mStartY = mStepY = p.y;
		mMoved = false;
		mTrail.clear();
		mTrail.add(new float[] { event.getEventTime() - event.getDownTime(), p.x, p.y });

		for (int i = 0; i < mButtons.size(); i++) {
			CCSprite button = mButtons.get(i);
			if (CGRect.make(button.getPosition(), button.getContentSize()).contains(p.x, p.y)) {
				releaseButton();
				mPressedButton = button;
				mPressedCode = mButtonCodes.get(i);
				mPressedButton.setColor(ccColor3B.ccGRAY);
				mPressedTime = 0;
				mNextRepeatTime = Conf.buttonDelayTime;
				if (buttonDetectionEnabled) {
					doButton(mPressedCode);
				}
				schedule("onButtonRepeat");
				break;
			}
		}
		return true;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		CGPoint p = toGL(event);
		mTrail.add(new float[] { event.getEventTime() - event.getDownTime(), p.x, p.y });
		float ratio = Conf.sensitivityRatio;
		if (Math.abs(p.x - mStartX) >= ratio / 2 || Math.abs(p.y - mStartY) >= ratio / 2) {
			mMoved = true;
		}
		if (Conf.buttonModeEnabled || !buttonDetectionEnabled) {
			return true;
		}

		int steps = (int) ((p.x - mStepX) / ratio);
		if (steps != 0) {
			mStepX += steps * ratio;
			mScene.moveBlockHorizontal(steps);
		}
		// moving up only raises the point that down steps are counted from
		steps = (int) ((mStepY - p.y) / ratio);
		if (steps > 0) {
			mStepY -= steps * ratio;
			mScene.moveBlockDown(steps);
		} else if (p.y > mStepY) {
			mStepY = p.y;
		}
		return true;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CGPoint p = toGL(event);
		if (mPressedButton != null) {
			releaseButton();
			return true;
		}

		if (!mMoved) {
			if (mLayout.get("Pause").contains(p.x, p.y)) {
				mScene.pauseGame();
			} else if (buttonDetectionEnabled && mLayout.get("HoldBlock").contains(p.x, p.y)) {
				mScene.holdBlock();
			} else if (buttonDetectionEnabled && !Conf.buttonModeEnabled) {
				mScene.turnBlock();
			}
		} else if (buttonDetectionEnabled && !Conf.buttonModeEnabled) {
			// distance covered in the last FLICK_TIME milliseconds (none when the finger rested)
			float[] from = mTrail.get(mTrail.size() - 1);
			for (float[] t : mTrail) {
				if (t[0] >= event.getEventTime() - event.getDownTime() - FLICK_TIME) {
					from = t;
					break;
				}
			}
			float dy = p.y - from[2];
			if (dy <= -2 * Conf.sensitivityRatio) {
				mScene.dropBlockDown();
			} else if (dy >= 2 * Conf.sensitivityRatio) {
				mScene.transformBlock();
			}
		}
		return true;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		releaseButton();
		return true;
	}

	/**
	 * Scheduled while a button is held: repeats its command after Conf.buttonDelayTime ms, then
	 * every Conf.buttonRepeatTime ms. Drop is not repeated. Commands stopping lets the button go.
	 */
	public void onButtonRepeat(float dt) {
		if (!buttonDetectionEnabled) {
			releaseButton();
			return;
		}
		mPressedTime += dt * 1000;
		while (mPressedCode != 6 && mPressedTime >= mNextRepeatTime) {
			mNextRepeatTime += Conf.buttonRepeatTime;
			doButton(mPressedCode);
		}
	}

	private void releaseButton() {
		unschedule("onButtonRepeat");
		if (mPressedButton != null) {
			mPressedButton.setColor(ccColor3B.ccWHITE);
			mPressedButton = null;
		}
	}

	private void doButton(int code) {
		switch (code) {
		case 1: mScene.moveBlockLeft(); break;
		case 2: mScene.moveBlockRight(); break;
		case 3: mScene.turnBlockLeft(); break;
		case 4: mScene.turnBlockRight(); break;
		case 5: mScene.moveBlockDown(1); break;
		case 6: mScene.dropBlockDown(); break;
		case 7: mScene.transformBlock(); break;
		}
	}
}
