package com.brirato.BlockTransformers;

import java.io.Serializable;

/**
 * An open game, kept under the "GameState" setting so that it can be rebuilt on the next launch.
 */
public class GameStateWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	// ClassicScene
	public int gameLevel, level, lines, scores, currFallingSpeed;
	public boolean held;
	public int holdBlock = -1;	// pattern index of the held block, -1 for none
	public int[] nextBlocks;	// pattern indexes of the next blocks, in order

	// Sink: the board cells as image names, index y*10+x, null for an empty cell
	public String[] sinkBits;
	public int currBlock;		// pattern index of the falling block

	// RaisingScene
	public int speedLevel, currRaisingSpeed, raisingCount;

	// StageScene
	public int stageNo, remainSec;
	public long startTime;
	public String stageStateStr;
}
