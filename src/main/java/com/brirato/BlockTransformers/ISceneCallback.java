package com.brirato.BlockTransformers;

/**
 * Scoring callbacks the sink calls when rows are cleared. increaseScores gets the number of rows
 * and the combo score, which the scene adds to its own inquiryScores(lines).
 */
public interface ISceneCallback {
	public int inquiryScores(int lines);
	public int inquiryComboScores(int comboTimes, int lines);
	public void increaseScores(int lines, int score);
}
