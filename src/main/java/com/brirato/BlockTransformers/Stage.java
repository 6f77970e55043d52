/*
 * Loads every stage from a raw text resource when the class is first used, one '#'-separated line
 * per stage, and keeps the selected stage in static currStage. setStage must be called before the
 * other accessors, and it resets the block-feed position. getNextBlockIndex walks the stage's
 * block sets in order. serializeCurrState and deserializeCurrState save and restore that position
 * as comma-separated counters.
 */
package com.brirato.BlockTransformers;

import java.io.DataInputStream;
import java.util.ArrayList;

import org.cocos2d.nodes.CCDirector;

public class Stage {
	/**
	 * One run of blocks: data "R3,4,5" gives type 'R', total 3 and indexes [4, 5]; cnt counts the
	 * blocks handed out from this set.
	 */
	private static class BlockSet {
		char type;
		int total;
		int cnt;
		ArrayList<Integer> blockIndexes;
		
		public BlockSet(String data) {
			String[] strs = data.split(",");
			
			
			type = strs[0].charAt(0);
            total = Integer.parseInt(strs[0].substring(1));
			cnt = 0;

            blockIndexes = new ArrayList<Integer>();
			for (int i=1; i<strs.length; i++) {
				blockIndexes.add(Integer.parseInt(strs[i]));
			}
		}
	}
	
	private byte[] allBits;
	private int speed;
	private ArrayList<BlockSet> blockSets;
	private int blockSetIndex;
	private int totalSec;
	
	private static ArrayList<Stage> allStages;
	private static Stage currStage;
	
	static {
		// Loading needs the director's activity to exist; on any exception the error is printed
		// and allStages keeps whatever was read before it.
		try {
			allStages = new ArrayList<Stage>();
			
			DataInputStream dis = new DataInputStream(
					CCDirector.sharedDirector().getActivity().getResources().openRawResource(R.raw.stages));
			String rawData;
			while ((rawData = dis.readLine()) != null) {
				Stage stage = Stage.newStage(rawData);
				if (stage!=null) {
					allStages.add(stage);
				}
			}
			dis.close();			
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}		
	}
	
	private static Stage newStage(String rawData) {
		// A line reads board#seconds#set#...#speed; a line with fewer than four chunks is skipped,
		// so each stage needs at least one block set.
		String chunks[] = rawData.split("#");
		if (chunks.length<4) {
			return null;
		}
		
		Stage newStage = new Stage();
		
		newStage.allBits = new byte[200];
		newStage.blockSets = new ArrayList<BlockSet>();

		for (int i=0; i<200; i++) {
			// Each of the 200 cells (10 columns by 20 rows, row-major) takes two characters: a
			// leading digit means a two-digit index, and anything else gives -1.
			newStage.allBits[i] = (Character.isDigit(chunks[0].charAt(i*2))?
					Byte.parseByte(chunks[0].substring((i*2),(i*2)+2)):(byte)-1);
		}
		newStage.totalSec = Integer.parseInt(chunks[1]);
		for (int i=2; i<chunks.length-1; i++) {
			newStage.blockSets.add(new BlockSet(chunks[i]));
		}
		newStage.speed = Integer.parseInt(chunks[chunks.length-1]);		
		
		newStage.blockSetIndex = 0;
		return newStage;
	}
	
	public static int getTotalStage() {
		return allStages.size();
	}
	
	public static int getStageNo() {
		// Returns -1 if no stage has been set.
		return allStages.indexOf(currStage);
	}
	
	public static void setStage(int stageNo) {
		currStage = allStages.get(stageNo);
		currStage.blockSetIndex = 0;
		for (int i=0; i<currStage.blockSets.size(); i++) {
			currStage.blockSets.get(i).cnt = 0;
		}		
	}
	
	public static int getBitIndex(int x, int y) {
		return currStage.allBits[y*10+x];
	}
	
	public static int getNextBlockIndex() {
		int currBlockIndex;
		
		if (currStage.blockSetIndex>=currStage.blockSets.size()) {
			// Once every set is used up, index 2 is returned for each further block.
			return 2;
		}
		
		BlockSet bs = currStage.blockSets.get(currStage.blockSetIndex);
		if (bs.type=='R') {
			currBlockIndex = bs.blockIndexes.get(BlockBOM.sRandom.nextInt(bs.blockIndexes.size())).intValue();
		} else {
			// Non-random sets cycle: "S4,1,2" yields 1, 2, 1, 2, and then the next set starts.
			currBlockIndex = bs.blockIndexes.get(bs.cnt % bs.blockIndexes.size()).intValue();
		}
		bs.cnt++;
		
		if (bs.cnt>=bs.total) {
			currStage.blockSetIndex++;
		}
		
		return currBlockIndex;
	}
	
	public static int getSpeed() {
		return currStage.speed;
	}
	
	public static int getTotalSec() {
		return currStage.totalSec;
	}
	
	
	public static String serializeCurrState() {
		StringBuffer sb = new StringBuffer();
		// The format is blockSetIndex followed by each set's cnt, such as "1,4,0";
		// deserializeCurrState expects the same stage with the same number of sets.
		sb.append(currStage.blockSetIndex);
		for (int i=0; i<currStage.blockSets.size(); i++) {
			sb.append(",");
			sb.append(currStage.blockSets.get(i).cnt);
		}
		return sb.toString();
	}
	
	public static void deserializeCurrState(String currState) {
		String[] strs = currState.split(",");
		currStage.blockSetIndex = Integer.parseInt(strs[0]);
		for (int i=0; i<currStage.blockSets.size(); i++) {
			currStage.blockSets.get(i).cnt = Integer.parseInt(strs[i+1]);
		}
	}
	
	
}
