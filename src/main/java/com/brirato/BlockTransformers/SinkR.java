/*
 * Keeps a 10-by-20 grid of cells in allBits[x][y], with one row sprite per row in lines[y], and
 * extends Sink with rising garbage rows and a random row-clearing effect. putCurrBlockBitToSink
 * stores the raise flag, the game-over callback and the level before delegating. _removeLineIfNeed
 * later reads them to schedule _raiseOneLine and the follow-up callback after a 0.3 s delay.
 * _raiseOneLine shifts every row up one and fills row 0 with a generated line, reused or not
 * depending on the level. explodeLines picks random non-empty rows, flings their cells off in
 * timed jumps and compacts the rows above downward.
 */
package com.brirato.BlockTransformers;

import android.content.Context;
import android.os.Vibrator;

import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCJumpTo;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class SinkR extends Sink {
	private boolean mRaiseLine;
	private CCCallFunc mGameOverFunc;
	private int mLevel;
	
	/**
	 * The garbage row last pushed in, and how many consecutive raises have used it; _raiseOneLine
	 * reuses it until the level's repeat limit is reached.
	 */
	private String[] mLastRaisingImgs = null;
	private int mRepeatCount = 0;
	
	public SinkR(CGSize bitSize,ISceneCallback sceneCallback){
		super(bitSize, sceneCallback);
	}
	
	public SinkR(CGSize bitSize, ISceneCallback sceneCallback, GameStateWrapper gsw) {
		super(bitSize, sceneCallback, gsw);
	}
	
	/**
	 * The three extra values go into fields because the base call takes only the finishing
	 * callback; they must be set before _removeLineIfNeed runs for this placement.
	 */
	public boolean putCurrBlockBitToSink(CCCallFunc afterExplodeSinkFinishFunc, CCCallFunc gameOverFunc, boolean raiseLine, int level) {
		mRaiseLine = raiseLine;
		mGameOverFunc = gameOverFunc;
		mLevel = level;
		return super.putCurrBlockBitToSink(afterExplodeSinkFinishFunc);
	}
	
	@Override
	public void _removeLineIfNeed(Object obj, Object afterExplodeSinkFinishFunc){
		// The base gets null because this override schedules afterExplodeSinkFinishFunc itself,
		// 0.3 s later, after any line raise.
		super._removeLineIfNeed(obj, null);
		
		if (mRaiseLine) {
			boolean hitSkyline = false;
			
			// Row 19 is the top row, so any occupied cell there means the next raise pushes cells
			// off the board.
			for (int x=0;x<10;x++){
				if (allBits[x][19]!=null) {
					hitSkyline = true;
					break;
				}
			}
			
			if (hitSkyline) {
				runAction(
					CCSequence.actions(
						CCDelayTime.action(0.3f),
						CCCallFunc.action(this, "_raiseOneLine"),
						mGameOverFunc));
				// Returning here means afterExplodeSinkFinishFunc never runs once the game-over
				// callback is queued.
				return;
			}
			
			// The raise runs before afterExplodeSinkFinishFunc, so that callback sees the grid
			// already shifted.
			runAction(
				CCSequence.actions(
					CCDelayTime.action(0.3f),
					CCCallFunc.action(this, "_raiseOneLine"),
					(CCCallFunc)afterExplodeSinkFinishFunc));
		} else {
			runAction(CCSequence.actions(CCDelayTime.action(0.3f),(CCCallFunc)afterExplodeSinkFinishFunc));
		}
	}

	public void _raiseOneLine(){	
		// Row 19's sprite slides one row higher before its slot is overwritten by row 18.
		if (lines[19]!=null) {
			lines[19].runAction(CCMoveTo.action(0.3f, CGPoint.ccp(-bitSize.width/2, 20*bitSize.height-bitSize.height/2)));
		}
		// Copies top-down from row 18 so each row is moved before the row below overwrites it;
		// cell positions jump at once while row sprites slide over 0.3 s.
		for(int y=18;y>=0;y--){
			for(int x=0;x<10;x++){
				allBits[x][y+1] = allBits[x][y];
				if (allBits[x][y]!=null) {
					allBits[x][y].setPosition(x*bitSize.width,(y+1)*bitSize.height);
				}
			}
			lines[y+1] = lines[y];
			if (lines[y]!=null) {
				lines[y].runAction(CCMoveTo.action(0.3f, CGPoint.ccp(-bitSize.width/2,(y+1)*bitSize.height-bitSize.height/2)));
			}
		}
		
		
		// The level sets how many consecutive raises reuse one line: up to 4 at level 15 or below,
		// 3 for 16–20, 2 for 21–25, and 1 (always new) for 26–30. At level 10, raises 1–4 use one
		// line with counts 1–4, and the fifth fails mRepeatCount<4 and generates a new line.
		if (mLevel<=15) {
			if (mLastRaisingImgs!=null && mRepeatCount<4) {
				mRepeatCount++;
			} else {
				mLastRaisingImgs = generateLine(1);
				mRepeatCount = 1;
			}
		} else if (mLevel>15 && mLevel<=20) {
			if (mLastRaisingImgs!=null && mRepeatCount<3) {
				mRepeatCount++;
			} else {
				mLastRaisingImgs = generateLine(1);
				mRepeatCount = 1;
			}			
		} else if (mLevel>20 && mLevel<=25) {
			if (mLastRaisingImgs!=null && mRepeatCount<2) {
				mRepeatCount++;
			} else {
				mLastRaisingImgs = generateLine(1);
				mRepeatCount = 1;
			}	
		} else if (mLevel>25 && mLevel<=30) {
			if (mLastRaisingImgs!=null && mRepeatCount<1) {
				mRepeatCount++;
			} else {
				mLastRaisingImgs = generateLine(1);
				mRepeatCount = 1;
			}				
		} else {
			// Above level 30 every raise is new and holes grow with the level: level 31 gives
			// min(2,9)=2, so nextInt(2)+1 yields 1 or 2 empty cells; from level 38 up the cap of 9
			// allows 1 to 9 holes.
			int maxEmptyCount = Math.min(mLevel - 29, 9);
			mLastRaisingImgs = generateLine(BlockBOM.sRandom.nextInt(maxEmptyCount) + 1);
		}
		
		for(int x=0;x<10;x++){
			if (mLastRaisingImgs[x]!=null) {
				allBits[x][0] = new Bit(mLastRaisingImgs[x],bitSize);
				allBits[x][0].setPosition(x*bitSize.width,0);
				// New cells start hidden; the row sprite added below draws the row as it slides
				// from one row below the board up to row 0 over 0.3 s.
				allBits[x][0].setVisible(false);
				addChild(allBits[x][0]);
			} else {
				allBits[x][0] = null;
			}
		}
		lines[0] = new BlockLineAtlas();
		lines[0].setImage(mLastRaisingImgs);
		lines[0].setPosition(-bitSize.width/2, -1*bitSize.height-bitSize.height/2);
		lines[0].runAction(CCMoveTo.action(0.3f, CGPoint.ccp(-bitSize.width/2,-bitSize.height/2)));
		addChild(lines[0]);
		
		setShadowPosition();	
	}
	
	/**
	 * Fills indices 0 through 9-emptyBitCount with the first image of a random pattern and leaves
	 * the rest null, then swaps each index with a random one so the holes can land anywhere. With
	 * emptyBitCount 1, indices 0–8 get images and the single null at 9 is shuffled.
	 */
	private String[] generateLine(int emptyBitCount) {
		String[] imgs = new String[10];
		//Generate pattern
		
		for (int i=10-emptyBitCount-1; i>=0; i--) {
			//Randomly select a pattern
			imgs[i] = BlockBOM.sPatterns[BlockBOM.sRandom.nextInt(BlockBOM.sPatterns.length)].bitImgs[0];
		}
		
		for (int i=0; i<10; i++) {
			int to = BlockBOM.sRandom.nextInt(10); 
			
			//Swap..
			String tmp = imgs[to];
			imgs[to] = imgs[i];
			imgs[i] = tmp;
		}
		
		return imgs;
	}

	/**
	 * Counts rows holding at least one cell, with the break keeping each row from counting twice,
	 * and caps the request at that count; asking for 3 with 2 non-empty rows returns 2.
	 */
	public int numberOfLinesToExplode(int numberOfLines){
		int lineCount = 0;
		
		for (int y=0;y<20;y++){
			for (int x=0;x<10;x++){
				if (allBits[x][y]!=null) {
					lineCount++;
					break;
				}
			}
		}
		return Math.min(numberOfLines, lineCount);
	}
	
	public void explodeLines(int numberOfLines,int incrScoreWhenExplode,float explodeCompensate,CCCallFunc afterExplodeLineFunc){
		ArrayList<Integer> nthList = new ArrayList<Integer>();
		
		//Find all non-empty lines, the candidates for removal..
		for (int y=0;y<20;y++){
			boolean isExplode = false;
			
			for (int x=0;x<10;x++){
				if (allBits[x][y]!=null) {
					isExplode = true;
					break;
				}
			}
			
			if (isExplode) {
				nthList.add(y);
			}
		}
		
		int nthCnt = nthList.size();
		int nth;

		//Shuffle
		for(int i=0;i<nthCnt;i++){
			nth = BlockBOM.sRandom.nextInt(nthCnt);
			
			int tmp = nthList.get(nth);
			nthList.set(nth, nthList.get(i));
			nthList.set(i, tmp);
		}
		
		//Determine how many lines will be removed..
		numberOfLines = Math.min(numberOfLines, nthList.size());
		
		// The chosen rows are distinct and all lie in 0–19, so this counter ends equal to
		// numberOfLines.
		int totalExplodeLineCount = 0;
		int y1 = 0;
		
		// Scans bottom-up so each row above an exploded row can drop by the number of exploded
		// rows found so far.
		for (int y=0; y<20; y++) {
			//Check if this line is required to explode?
			boolean isExplode = false;
			
			for (int i=0; i<numberOfLines; i++) {
				if (y==nthList.get(i)) {
					isExplode = true;
					break;
				}
			}
			
			if (isExplode) {
				//Explode this line
				//Increase the counter
				totalExplodeLineCount++;
				
				//Store the last line index for displaying the score
				y1 = y; 
				
				//Remove the line element and all it's bits..
				removeChild(lines[y], true);
				
				// Lower exploded rows wait longer: with 3 rows, the lowest waits 0.4 s, the next
				// 0.2 s and the top one 0 s, on top of explodeCompensate.
				float explodeLineRemovingDelay = (numberOfLines - totalExplodeLineCount) * 0.2f;
				
				for (int x=0; x<10; x++) {
					//Skip bit if it is not exist
					if(allBits[x][y]==null) {
						continue;
					}
					
					//Calculate the coordinate of "Y" position which will be jumped ahead..  
					float baseOfY = bitSize.height * 4;
					float randomLift = (float)Math.random()*bitSize.height*3;
					
					//Time is decided by the distance from its position to the top
					float distToTop = allBits[x][y].getPosition().y + (baseOfY + randomLift);
					float distFromTopToBottom = bitSize.height * 20;
					
					// Higher cells and bigger lifts fly longer: a cell 5 rows up with a 1-row lift
					// gives distToTop of 10 rows, so jumpTime is 0.6 × (1 + 10/20) = 0.9 s.
					float jumpTime = 0.6f * ( 1f + distToTop / distFromTopToBottom );
					
					float lift1st = (allBits[x][y].getPosition().y/3+baseOfY+baseOfY+randomLift);
					
					// A z-order of 1 draws the flying cell over the rest, and it is made visible
					// because its row sprite was just removed.
					reorderChild(allBits[x][y], 1);
					
					allBits[x][y].setVisible(true);
					// Lands within five cell widths either side of its x, at -getPosition().y,
					// which is y 0 in the parent's coordinates, in one jump peaking lift1st high.
					allBits[x][y].runAction(
						CCSequence.actions(
							CCDelayTime.action(explodeCompensate + explodeLineRemovingDelay),
							CCJumpTo.action(
								jumpTime,
								CGPoint.ccp(allBits[x][y].getPosition().x+(float)((Math.random()-0.5)*bitSize.width*10),-getPosition().y),
								lift1st,
								1))
						);
					allBits[x][y].runAction(
							CCSequence.actions(
								CCDelayTime.action(explodeCompensate + explodeLineRemovingDelay),
								CCRotateBy.action(jumpTime, (float)(Math.random()*360))
								)
					);
					// When the jump ends, _removeBit receives this cell.
					allBits[x][y].runAction(
							CCSequence.actions(
									CCDelayTime.action(explodeCompensate + explodeLineRemovingDelay + jumpTime),
									CCCallFuncND.action(this, "_removeBit",allBits[x][y])
							)
					);
				}
				
				// Fires one sound and vibration per exploded row, at the moment that row starts
				// flying.
				this.runAction(
						CCSequence.actions(
							CCDelayTime.action(explodeCompensate + explodeLineRemovingDelay), 
							CCCallFunc.action(this, "_playSoundVibration")
						)
					);
				
			} else {
				// Rows below every exploded row stay put. Rows above drop by the number of
				// exploded rows beneath them, with cells snapping at once and the row sprite
				// moving once the lowest row starts exploding.
				if (totalExplodeLineCount>0) {
					//If there are exploding lines above, we need to move all bit and line down..
					for (int x=0; x<10; x++) {
						//Fixed all bit positions
						allBits[x][y-totalExplodeLineCount] = allBits[x][y];
						if (allBits[x][y]!=null) {
							allBits[x][y].setPosition(x*bitSize.width, (y-totalExplodeLineCount)*bitSize.height);
						}
					}
					//Fixed line position
					lines[y-totalExplodeLineCount] = lines[y];
					if (lines[y]!=null) {
						lines[y].runAction(
								CCSequence.actions(
										CCDelayTime.action(explodeCompensate + (numberOfLines - 1)*0.2f),
										CCMoveTo.action(0.6f, CGPoint.ccp(-bitSize.width/2,(y-totalExplodeLineCount)*bitSize.height-bitSize.height/2))
								)
						);
					}
				}
			}
		}
		
		//Skip this calcuation while there is no any explode line
		if (totalExplodeLineCount>0) {
			//Fix those lines removed..
			for (int i=0; i<totalExplodeLineCount; i++) {
				// The top totalExplodeLineCount rows were already copied down, so they are
				// cleared; with 2 exploded rows, rows 19 and 18 become empty.
				lines[20-i-1] = null;
				for (int x=0; x<10; x++) {
					allBits[x][20-i-1] = null;
				}
			}
			
			//Show the score
			if (incrScoreWhenExplode>0) {
				// y1 is the highest exploded row; the negative score appears there, rises two rows
				// over 1 s and fades out from 0.7 s to 1.0 s.
				glanceScore.setString("-" + String.valueOf(incrScoreWhenExplode));
				this.reorderChild(glanceScore, 1);
				glanceScore.runAction(
						CCSequence.actions(
							CCDelayTime.action(explodeCompensate),
							CCFadeIn.action(0f),
							CCMoveTo.action(0, CGPoint.ccp((this.getContentSize().width-glanceScore.getContentSize().width)/2, (y1)*bitSize.height)),
							CCMoveBy.action(1.0f, CGPoint.ccp(0, bitSize.height*2))
						)
					);
				glanceScore.runAction(
						CCSequence.actions(
							CCDelayTime.action(explodeCompensate + 0.7f),
							CCFadeOut.action(0.3f)
						)
					);		
			}
	
	        setShadowPosition();
		}

        // Waits until 0.3 s after the last row starts exploding: with 3 rows that is
        // explodeCompensate + 0.3 + 0.4, and with none, explodeCompensate + 0.3.
        runAction(CCSequence.actions(
        		CCDelayTime.action(explodeCompensate + 0.3f + (totalExplodeLineCount > 0 ? (totalExplodeLineCount - 1) : 0) * 0.2f),
        		afterExplodeLineFunc));
	}
	
	
	/**
	 * Vibrates for 50 ms only when enabled, while the sound still depends on SoundHelper's own
	 * sound flag.
	 */
	public void _playSoundVibration() {
		if (Conf.vibrationOn) {
			Vibrator vibrator = (Vibrator)CCDirector.sharedDirector().getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
		}
		
		SoundHelper.playSound(R.raw.snd_remove_line);
	}
	
	
}
