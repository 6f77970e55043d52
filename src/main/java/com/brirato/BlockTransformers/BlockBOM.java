package com.brirato.BlockTransformers;

import java.util.Random;

/**
 * The block shapes. Pattern i is drawn with "bit_<i>" (pattern 0 with "bit_22"); patterns 2k and
 * 2k+1 transform into each other. bit_25 is kept for the stage target cells.
 */
public class BlockBOM {
	public static Random sRandom = new Random();

	/**
	 * A shape in a size x size box: cells[i] = {x, y}, y up, drawn with bitImgs[i]. It turns
	 * about the box centre; an even size puts the centre between cells.
	 */
	public static class Pattern {
		public int size;
		public int[][] cells;
		public String[] bitImgs;

		Pattern(String img, int size, int... xy) {
			this.size = size;
			cells = new int[xy.length / 2][];
			bitImgs = new String[cells.length];
			for (int i = 0; i < cells.length; i++) {
				cells[i] = new int[] { xy[i * 2], xy[i * 2 + 1] };
				bitImgs[i] = img;
			}
		}
	}

	public static Pattern[] sPatterns = {
		new Pattern("bit_22", 5, 0,2, 1,2, 2,2, 3,2, 4,2),		// 0 I5, the 5-long line
		new Pattern("bit_01", 3, 0,2, 0,1, 0,0, 1,0, 2,0),		// 1 V, the I5 folded
		new Pattern("bit_02", 3, 0,1, 1,1, 2,1, 1,2),			// 2 T
		new Pattern("bit_03", 3, 1,0, 0,1, 1,1, 2,1, 1,2),		// 3 X, the T with a leg
		new Pattern("bit_04", 3, 0,1, 1,1, 1,2, 2,2),			// 4 S
		new Pattern("bit_05", 3, 0,2, 1,2, 1,1, 2,1),			// 5 Z
		new Pattern("bit_06", 3, 0,1, 1,1, 2,1, 2,2),			// 6 L
		new Pattern("bit_07", 3, 0,2, 0,1, 1,1, 2,1),			// 7 J
		new Pattern("bit_08", 3, 0,1, 1,1, 2,1),				// 8 I3
		new Pattern("bit_09", 3, 0,1, 1,1, 1,2),				// 9 corner, the I3 bent
		new Pattern("bit_10", 3, 0,0, 1,0, 0,1, 1,1, 0,2),		// 10 P
		new Pattern("bit_11", 3, 1,0, 2,0, 1,1, 2,1, 2,2),		// 11 Q, the P mirrored
		new Pattern("bit_12", 3, 0,1, 0,2, 1,1, 2,1, 2,2),		// 12 U
		new Pattern("bit_13", 3, 0,1, 1,1, 2,1, 0,2, 1,2, 2,2),	// 13 3x2 box, the U closed
		new Pattern("bit_14", 4, 0,2, 1,2, 2,2, 3,2),			// 14 I
		new Pattern("bit_15", 2, 0,0, 1,0, 0,1, 1,1),			// 15 O, the I folded
		new Pattern("bit_16", 4, 0,2, 1,2, 2,2, 3,2, 3,3),		// 16 long L
		new Pattern("bit_17", 4, 0,3, 0,2, 1,2, 2,2, 3,2),		// 17 long J
		new Pattern("bit_18", 2, 0,0, 1,0),					// 18 domino
		new Pattern("bit_19", 1, 0,0),						// 19 single, the domino halved
		new Pattern("bit_20", 4, 0,1, 1,1, 1,2, 2,2, 3,2),		// 20 N
		new Pattern("bit_21", 4, 0,2, 1,2, 2,2, 2,1, 3,1),		// 21 N mirrored
	};

	/**
	 * The pattern a block of patternIdx transforms into.
	 */
	static int getPatternIdx2(int patternIdx) {
		return patternIdx ^ 1;
	}
}
