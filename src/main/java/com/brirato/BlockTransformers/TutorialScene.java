/*
 * Runs a step-by-step tutorial on top of a live sink. Each of the numbered steps 1 to 8 swaps in a
 * new current block and drops any held one. Some steps also clear the sink or load a preset
 * pattern, then show that step's tutorial sprite and place the pointing finger. NavigationLayer
 * turns touches on the prev/next areas into changes of mTutorialId followed by goTutorial. Id 0
 * returns to the menu and id 9 starts the game scene chosen by mGameLevel. Block operations from
 * the TouchLayer arrive through the IOperationCommand callbacks, which mostly forward to the
 * SinkR, and every scoring callback yields nothing.
 */
package com.brirato.BlockTransformers;

import android.view.MotionEvent;
import android.view.View;

import java.util.Hashtable;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class TutorialScene extends CCScene implements IOperationCommand,
        ISceneCallback {

    /**
     * Set by the first holdBlock of a step so later holds return early; resetHoldBlock clears it
     * only when a block is actually held.
     */
    protected boolean mHeld;

    /**
     * After holdBlock this block is a child of the scene, not of the sink, so resetHoldBlock
     * removes it from the scene.
     */
    protected BlockT mHoldBlock;

    /**
     * True while the current step's tutorial sprite is showing; the next touch anywhere hides it,
     * and a prev/next touch sets it again for the new step.
     */
    protected boolean mShowTutorial;
    protected SinkR mSink;
    protected int mGameLevel;
    protected int mSpeedLevel;

    /**
     * Current step: 1 to 8 are tutorial pages, 0 leaves to the menu and 9 finishes the tutorial;
     * goTutorial has no branch for other values.
     */
    protected int mTutorialId;
    protected Hashtable<String, CGRect> mLayout;
    protected CCSprite mTutorial;
    protected CCSprite mPrevNext;
    protected TouchLayer mTouchLayer;
    protected CCSprite mFinger;

    // preset sink contents, 20 rows of 10 bits; -1 is an empty cell
    protected int[] mTutorialBits = new int[] {
            18, 18, -1, -1, -1, 18, 18, 18, 18, 18,
            18, 18, -1, -1, -1, 18, 18, 18, 18, 18,
            20, 20, -1, -1, -1, 20, 20, 20, 20, 20,
            20, 20, -1, -1, -1, 20, 20, 20, 20, 20,
            21, 21, -1, -1, -1, 21, 21, 21, 21, 21,
            21, 21, -1, -1, -1, 21, 21, 21, 21, 21,
            12, 12, -1, -1, -1, 12, 12, 12, 12, 12,
            19, 19, -1, -1, -1, -1, -1, -1, -1, -1,
            19, 19, 19, 19, 19, 19, 19, -1, -1, -1,
            17, 17, 17, 17, 17, 17, 17, -1, -1, -1,
            19, 19, 19, 19, 19, 19, 19, -1, -1, -1,
            19, 19, 19, -1, -1, -1, -1, -1, -1, -1,
            6, 6, 6, -1, -1, -1, 6, 6, 6, 6,
            6, 6, 6, -1, -1, -1, 6, 6, 6, 6,
            8, 8, 8, -1, -1, -1, 8, 8, 8, 8,
            8, 8, 8, -1, -1, -1, 8, 8, 8, 8,
            3, 3, 3, -1, -1, -1, 3, 3, 3, 3,
            3, 3, 3, -1, -1, -1, 3, 3, 3, 3,
            1, 1, 1, -1, -1, -1, 1, 1, 1, 1,
            1, 1, 1, -1, -1, -1, 1, 1, 1, 1
    };

    /**
     * mPrevNext and mFinger must exist before goTutorial runs, because it reads the prev/next
     * sprite height and moves the finger.
     */
    public TutorialScene(int gameLevel, int speedLevel) {
        mShowTutorial = true;
        mGameLevel = gameLevel;
        mSpeedLevel = speedLevel;

        mLayout = ViewHelper.layout;

        CCSprite background = ViewHelper.loadSprite("menu_background.jpg", true, true);
        addChild(background);

        CCSprite backgroundobj = ViewHelper.loadSprite("game2", "cs_backgroundobj", true, false);
        backgroundobj.setPosition(ViewHelper.shiftOrgX, ViewHelper.shiftOrgY);
        addChild(backgroundobj);

        // Offsetting the sink by half a bit means bits placed at sink coordinates (x * width, y *
        // height) sit centered inside the cells of the "Sink" rect, given cocos2d's default
        // centered anchor.
        mSink = new SinkR(mLayout.get("Sink").size, this);
        mSink.setPosition(mLayout.get("Sink").origin.x + mSink.bitSize.width / 2.0f,
                mLayout.get("Sink").origin.y + mSink.bitSize.height / 2.0f);
        addChild(mSink);

        mTouchLayer = new TouchLayer(this, mLayout);
        addChild(mTouchLayer);
        mTouchLayer.buttonDetectionEnabled = true;

        NavigationLayer navLayer = new NavigationLayer();
        addChild(navLayer);

        // Android views may only be changed on the UI thread, so hiding the ad is posted to the
        // activity handler instead of run on the cocos2d thread.
        MainActivity.mainActivityHandler.post(new Runnable() {
            public void run() {
                Conf.adView.setVisibility(View.INVISIBLE);
            }
        });

        SoundHelper.pauseMusic();

        MainActivity activity = (MainActivity) CCDirector.sharedDirector().getActivity();
        // Registered here and unregistered when the tutorial leaves through step 0 or step 9.
        activity.registerShakeListener();

        mPrevNext = ViewHelper.loadSprite("tutorial", "tutorial_prevnext", true, false);
        mPrevNext.setPosition(mLayout.get("Sink").origin);
        addChild(mPrevNext);

        mFinger = ViewHelper.loadSprite("tutorial", "tutorial_finger", true, false);
        // Parks the finger just past the left edge so it stays hidden until a step places it.
        mFinger.setPosition(-mFinger.getContentSize().width, 0);
        addChild(mFinger);

        mTutorialId = 1;
        goTutorial();
    }

    /**
     * Reads the array row by row as index y * 10 + x, with row 0 at the bottom of the sink,
     * because GL y grows upward. Index 6 gives image "bit_06" and 18 gives "bit_18". Each filled
     * cell gets an invisible Bit in allBits, while drawing happens through one BlockLineAtlas per
     * row, created the first time that row has a filled cell. Steps 4 and 8 call this right after
     * the sink was cleared by step 3 or 7.
     */
    public void inflateBits(int[] sinkBits) {
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 10; x++) {
                int idx = sinkBits[y * 10 + x];
                if (idx == -1) {
                    continue;
                }
                String img = "bit_" + String.format("%02d", idx);

                mSink.allBits[x][y] = new Bit(img, mSink.bitSize);
                mSink.allBits[x][y].setPosition(x * mSink.bitSize.width, y * mSink.bitSize.height);
                mSink.addChild(mSink.allBits[x][y]);
                mSink.allBits[x][y].setVisible(false);
                if (mSink.lines[y] == null) {
                    mSink.lines[y] = new BlockLineAtlas();
                    mSink.lines[y].setPosition(-mSink.bitSize.width / 2.0f, y * mSink.bitSize.height
                            - mSink.bitSize.height / 2.0f);
                    mSink.addChild(mSink.lines[y]);
                }
                mSink.lines[y].setImage(x, img);
            }
        }
        // Called once, after all preset bits are in place.
        mSink.setShadowPosition();
    }

    /**
     * removeAllChildren also removes the current block and every row atlas, so callers put a new
     * block in afterwards. Nulling the arrays lets inflateBits recreate the rows and keeps stale
     * bits out of the grid.
     */
    public void cleanSinkBits() {
        mSink.removeAllChildren(true);

        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 10; x++) {
                mSink.allBits[x][y] = null;
            }
        }
        for (int y = 0; y < 20; y++) {
            mSink.lines[y] = null;
        }
     }

    /**
     * Every step follows the same order: replace the sink's current block, drop the held block,
     * change the sink bits if needed, replace the tutorial sprite, then show or park the finger.
     * Steps 3, 5 and 7 clear the sink and steps 4 and 8 load mTutorialBits. For example, going
     * next from step 3 to step 4 runs on an empty sink, so the preset pattern is loaded onto clean
     * rows.
     */
    public void goTutorial() {
        // Going back from step 1 lands here; none of the later branches match 0, so nothing else
        // runs.
        if (mTutorialId == 0) {
            MainActivity.replaceScene(new MenuScene());
            MainActivity.mainActivityHandler.post(new Runnable() {
                public void run() {
                    Conf.adView.setVisibility(View.VISIBLE);
                }
            });

            MainActivity activity = (MainActivity) CCDirector.sharedDirector().getActivity();
            activity.unregisterShakeListener();
        }

        if (mTutorialId == 1) {
            mSink.removeChild(mSink.currBlock, true);
            mSink.putBlockStartPosition(new BlockT(6, 7, mSink.bitSize));
            resetHoldBlock();

            // mTutorial is null once a touch has hidden the sprite for the current step.
            if (mTutorial != null) {
                removeChild(mTutorial, true);
            }
            mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_1", true, false);
            mTutorial.setPosition(mLayout.get("Tutorial1").origin);
            addChild(mTutorial);

            mFinger.setPosition(mLayout.get("Finger1").origin);
            // Raising the finger to z 2 keeps it drawn above the tutorial sprite, which was just
            // added at the default z.
            reorderChild(mFinger, 2);
        } else if (mTutorialId == 2) {
            mSink.removeChild(mSink.currBlock, true);
            mSink.putBlockStartPosition(new BlockT(9, 8, mSink.bitSize));
            resetHoldBlock();

            if (mTutorial != null) {
                removeChild(mTutorial, true);
            }
            mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_2", true, false);
            // Places the tutorial text just above the prev/next bar, which sits at the sink
            // origin.
            mTutorial.setPosition(mLayout.get("Sink").origin.x, mLayout.get("Sink").origin.y + mPrevNext.getContentSize().height);
            addChild(mTutorial);

            // Parks the finger below and left of the screen for steps that point at nothing.
            mFinger.setPosition(-mFinger.getContentSize().width, -mFinger.getContentSize().height);
        } else if (mTutorialId == 3) {
            cleanSinkBits();

            mSink.removeChild(mSink.currBlock, true);
            mSink.putBlockStartPosition(new BlockT(20, 21, mSink.bitSize));
            resetHoldBlock();

            if (mTutorial != null) {
                removeChild(mTutorial, true);
            }
            mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_3", true, false);
            mTutorial.setPosition(mLayout.get("Sink").origin.x, mLayout.get("Sink").origin.y + mPrevNext.getContentSize().height);
            addChild(mTutorial);

            mFinger.setPosition(-mFinger.getContentSize().width, -mFinger.getContentSize().height);
        } else if (mTutorialId == 4) {
            mSink.removeChild(mSink.currBlock, true);
            mSink.putBlockStartPosition(new BlockT(2, 3, mSink.bitSize));
            resetHoldBlock();
            inflateBits(mTutorialBits);

            if (mTutorial != null) {
                removeChild(mTutorial, true);
            }
            mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_4", true, false);
            mTutorial.setPosition(mLayout.get("Sink").origin.x, mLayout.get("Sink").origin.y + mPrevNext.getContentSize().height);
            addChild(mTutorial);

            mFinger.setPosition(-mFinger.getContentSize().width, -mFinger.getContentSize().height);
        } else if (mTutorialId == 5) {
            cleanSinkBits();

            mSink.removeChild(mSink.currBlock, true);
            mSink.putBlockStartPosition(new BlockT(18, 19, mSink.bitSize));
            resetHoldBlock();

            if (mTutorial != null) {
                removeChild(mTutorial, true);
            }
            mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_5", true, false);
            mTutorial.setPosition(mLayout.get("Tutorial5").origin);
            addChild(mTutorial);

            mFinger.setPosition(mLayout.get("Finger5").origin);
            reorderChild(mFinger, 2);
        } else if (mTutorialId == 6) {
            mSink.removeChild(mSink.currBlock, true);
            mSink.putBlockStartPosition(new BlockT(14, 15, mSink.bitSize));
            resetHoldBlock();

            if (mTutorial != null) {
                removeChild(mTutorial, true);
            }
            mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_6", true, false);
            mTutorial.setPosition(mLayout.get("Sink").origin.x, mLayout.get("Sink").origin.y + mPrevNext.getContentSize().height);
            addChild(mTutorial);

            mFinger.setPosition(mLayout.get("Finger6").origin);
            reorderChild(mFinger, 2);
        } else if (mTutorialId == 7) {
            cleanSinkBits();

            mSink.removeChild(mSink.currBlock, true);
            mSink.putBlockStartPosition(new BlockT(15, 14, mSink.bitSize));
            resetHoldBlock();

            if (mTutorial != null) {
                removeChild(mTutorial, true);
            }
            mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_7", true, false);
            mTutorial.setPosition(mLayout.get("Sink").origin.x, mLayout.get("Sink").origin.y + mPrevNext.getContentSize().height);
            addChild(mTutorial);

            mFinger.setPosition(-mFinger.getContentSize().width, -mFinger.getContentSize().height);
        } else if (mTutorialId == 8) {
            mSink.removeChild(mSink.currBlock, true);
            mSink.putBlockStartPosition(new BlockT(13, 12, mSink.bitSize));
            resetHoldBlock();
            inflateBits(mTutorialBits);

            if (mTutorial != null) {
                removeChild(mTutorial, true);
            }
            mTutorial = ViewHelper.loadSprite("tutorial", "tutorial_8", true, false);
            mTutorial.setPosition(mLayout.get("Sink").origin.x, mLayout.get("Sink").origin.y + mPrevNext.getContentSize().height);
            addChild(mTutorial);

            mFinger.setPosition(-mFinger.getContentSize().width, -mFinger.getContentSize().height);
        } else if (mTutorialId == 9) {
            // Stores "false" under "ShowTutorial" before moving on to the chosen game.
            Conf.saveSetting("ShowTutorial", "false");

            MainActivity activity = (MainActivity) CCDirector.sharedDirector().getActivity();
            activity.unregisterShakeListener();

            CCScene scene;
            // Levels 0 to 3 map to ClassicScene, 4 to 7 to RaisingScene with the speed level, 8 to
            // StageScene and anything else to the menu. For example, level 5 starts
            // RaisingScene(5, mSpeedLevel).
            if (mGameLevel >= 0 && mGameLevel <= 3) {
                scene = new ClassicScene(mGameLevel);
            } else if (mGameLevel >= 4 && mGameLevel <= 7) {
                scene = new RaisingScene(mGameLevel, mSpeedLevel);
            } else if (mGameLevel == 8) {
                scene = new StageScene();
            } else {
                scene = new MenuScene();
            }
            MainActivity.replaceScene(scene);
        }

    }

    /**
     * Inner layer so it can read and change the scene's step state directly.
     */
    public class NavigationLayer extends CCLayer {
        public NavigationLayer() {
            this.setIsTouchEnabled(true);
        }

        @Override
        public boolean ccTouchesBegan(MotionEvent event) {
            // The first touch after a step appears hides the tutorial sprite and finger, wherever
            // the touch lands.
            if (mShowTutorial) {
                mFinger.setPosition(-mFinger.getContentSize().width, 0);
                TutorialScene.this.removeChild(mTutorial, true);
                mTutorial = null;
                mShowTutorial = false;
            }

            boolean consumed = false;
            CGPoint p = CGPoint.ccp(event.getX(), event.getY());
            // Android reports y from the top, so the point is flipped into GL coordinates to match
            // the layout rects.
            p = CCDirector.sharedDirector().convertToGL(p);

            // Prev is tested first, so a point inside both areas goes back a step; only touches in
            // these areas are reported as consumed.
            if (mLayout.get("GoPrevArea").contains(p.x, p.y)) {
                mShowTutorial = true;
                mTutorialId--;
                goTutorial();
                consumed = true;
            } else if (mLayout.get("GoNextArea").contains(p.x, p.y)) {
                mShowTutorial = true;
                mTutorialId++;
                goTutorial();
                consumed = true;
            }

            return consumed;
        }

        @Override
        public boolean ccTouchesMoved(MotionEvent event) {
            // Reports consumption for the same two areas as ccTouchesBegan but changes no state.
            CGPoint p = CGPoint.ccp(event.getX(), event.getY());
            p = CCDirector.sharedDirector().convertToGL(p);

            if (mLayout.get("GoPrevArea").contains(p.x, p.y)) {
                return true;
            } else if (mLayout.get("GoNextArea").contains(p.x, p.y)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean ccTouchesEnded(MotionEvent event) {
            // Like ccTouchesMoved, this only reports whether the lift lands in a prev/next area.
            CGPoint p = CGPoint.ccp(event.getX(), event.getY());
            p = CCDirector.sharedDirector().convertToGL(p);

            if (mLayout.get("GoPrevArea").contains(p.x, p.y)) {
                return true;
            } else if (mLayout.get("GoNextArea").contains(p.x, p.y)) {
                return true;
            }
            return false;
        }
    }

    public void resetHoldBlock() {
        if (mHoldBlock != null) {
            removeChild(mHoldBlock, true);
            mHoldBlock = null;
            mHeld = false;
        }
    }

    /**
     * Splits the area into dividedBy equal horizontal slots, with idx 0 at the top. For example,
     * with height 300, dividedBy 3 and idx 0, the slot height is 100 and y = origin.y + 50 + 2 *
     * 100 = origin.y + 250. Blocks with shiftOrg move half a bit left and down. The block is shown
     * at 0.6 scale.
     */
    protected void putBlockCenter(Block block, CGRect area, int dividedBy, int idx,
            boolean withAnimation) {
        float height = area.size.height / dividedBy;
        float adjust = 0;

        if (block.shiftOrg) {
            adjust = mSink.bitSize.width / 2.0f;
        }

        CGPoint p = CGPoint.ccp(area.origin.x + area.size.width / 2.0f - adjust, area.origin.y
                + height / 2.0f + (dividedBy - idx - 1) * height - adjust);
        if (withAnimation) {
            block.runAction(CCMoveTo.action(0.3f, p));
        } else {
            block.setPosition(p);
        }
        block.setScale(0.6f);
    }

    public void doExplodeLines() {
        // Line explosions are only played on step 8, the step that loads the preset rows.
        if (mTutorialId != 8) {
            return;
        }

        int count = mSink.numberOfLinesToExplode(4);
        if (count > 0) {
            // Shakes the whole scene by three bit widths in four directions and back, at 0.02 s
            // per move. That is 0.1 s per cycle, repeated 7 times for about 0.7 s, ending at the
            // origin.
            float range = mSink.bitSize.width * 3.0f;
            this.runAction(CCRepeat.action(
                    CCSequence.actions(CCMoveTo.action(0.02f, CGPoint.ccp(range, 0)),
                            CCMoveTo.action(0.02f, CGPoint.ccp(-range, 0)),
                            CCMoveTo.action(0.02f, CGPoint.ccp(0, range)),
                            CCMoveTo.action(0.02f, CGPoint.ccp(0, -range)),
                            CCMoveTo.action(0.02f, CGPoint.ccp(0, 0))), 7));

            // The callback is looked up by method name, so _doNothing must stay public and keep
            // that exact name.
            mSink.explodeLines(count, 0, 0.8f,
                    CCCallFunc.action(this, "_doNothing"));
        }
    }

    /**
     * Empty completion target for explodeLines; it exists only to be found by name.
     */
    public void _doNothing() {

    }

    /*
     * Operation callback
     */
    public void turnBlock() {
        // The configured turn direction decides which way the single turn button rotates.
        if (Conf.blockTurnLeft == true) {
            turnBlockLeft();
        } else {
            turnBlockRight();
        }
    }

    public void turnBlockLeft() {
        mSink.turnBlockLeft();
    }

    public void turnBlockRight() {
        mSink.turnBlockRight();
    }

    /**
     * Does nothing in the tutorial, so blocks do not start falling on their own.
     */
    public void startToFall() {
    }

    /**
     * Does nothing in the tutorial.
     */
    public void pauseGame() {
    }

    public void moveBlockLeft() {
        boolean succ = mSink.moveBlockLeft();
        // If a plain move fails and auto-rotate is on, the sink tries a turn-and-move, with 1 for
        // left and 2 for right.
        if (!succ && Conf.autoRotate) {
            mSink.tryTurnMoveBlockI(1);
        }
    }

    public void moveBlockRight() {
        boolean succ = mSink.moveBlockRight();
        if (!succ && Conf.autoRotate) {
            mSink.tryTurnMoveBlockI(2);
        }
    }

    public void moveBlockHorizontal(int shift) {
        boolean succ = mSink.moveBlockHorizontal(shift);
        if (!succ && Conf.autoRotate) {
            // Positive shifts retry rightward (2); zero or negative shifts retry leftward (1).
            mSink.tryTurnMoveBlockI(shift > 0 ? 2 : 1);
        }
    }

    public void moveBlockDown(int shift) {
        mSink.moveBlockDown(shift);
    }

    public void dropBlockDown() {
        mSink.dropBlockDown();
    }

    /*
     * clicked the transform button
     */
    public void transformBlock() {
        // Shrinks the block to 0.1 over 0.1 s, transforms it while it is smallest, then grows it
        // back. _transformBlock is found by name, so it must stay public.
        mSink.currBlock.runAction(CCSequence.actions(CCScaleTo.action(0.1f, 0.1f),
                CCCallFunc.action(this, "_transformBlock"), CCScaleTo.action(0.1f, 1f)));
    }

    public void _transformBlock() {
        mSink.transformBlock();
    }

    /**
     * Allowed once per step. The sink's current block is swapped for a new BlockT, and the
     * returned block is moved into scene coordinates: its sink-local position plus the sink rect
     * origin plus the same half-bit offset used for the sink in the constructor.
     */
    public void holdBlock() {
        if (mHeld) {
            return;
        }
        mHeld = true;

        mHoldBlock = mSink.switchCurrBlock(new BlockT(12, 13, mSink.bitSize));
        mHoldBlock.setPosition(CGPoint.ccpAdd(CGPoint.ccpAdd(mHoldBlock.getPosition(),
                mLayout.get("Sink").origin), CGPoint.ccp(mSink.bitSize.width / 2.0f,
                mSink.bitSize.height / 2.0f)));
        addChild(mHoldBlock);

        CGRect area = mLayout.get("HoldBlock");
        CGPoint p = CGPoint.ccp(area.origin.x + area.size.width / 2.0f, area.origin.y
                + area.size.height / 2.0f);
        // Moving, unrotating and scaling to 0.6 run at the same time over 0.3 s, ending centered
        // in the "HoldBlock" rect.
        mHoldBlock.runAction(CCMoveTo.action(0.3f, p));

        // reset block to default
        mHoldBlock.runAction(CCRotateTo.action(0.3f, 0));
        mHoldBlock.runAction(CCScaleTo.action(0.3f, 0.6f));
    }

    @Override
    public int inquiryScores(int clearedLineCount) {
        return 0;
    }

    @Override
    public int inquiryComboScores(int preLastClearedComboTimes, int clearedLineComboTimes) {
        return 0;
    }

    @Override
    public void increaseScores(int clearedLineTotal, int clearedLine) {
    }

}
