package com.brirato.BlockTransformers;

/**
 * The player's commands on the falling block. TouchLayer sends them, and MainActivity pauses the
 * open game through pauseGame.
 */
public interface IOperationCommand {
	public void turnBlock();
	public void turnBlockLeft();
	public void turnBlockRight();
	public void moveBlockLeft();
	public void moveBlockRight();
	public void moveBlockHorizontal(int shift);
	public void moveBlockDown(int shift);
	public void dropBlockDown();
	public void transformBlock();
	public void holdBlock();
	public void pauseGame();
	public void startToFall();
}
