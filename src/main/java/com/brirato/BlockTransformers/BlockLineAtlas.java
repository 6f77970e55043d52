package com.brirato.BlockTransformers;

import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Draws one 10-cell row of the board, one Bit per filled cell. Its position is the row's
 * lower-left corner; the cell size is the "Sink" layout size.
 */
public class BlockLineAtlas extends CCNode {
	private Bit[] mBits = new Bit[10];
	private CGSize mBitSize;

	public BlockLineAtlas() {
		mBitSize = ViewHelper.layout.get("Sink").size;
		setContentSize(CGSize.make(mBitSize.width * 10, mBitSize.height));
	}

	/**
	 * Shows img in cell x; null empties the cell.
	 */
	public void setImage(int x, String img) {
		removeChild(mBits[x], true);
		mBits[x] = null;
		if (img != null) {
			mBits[x] = new Bit(img, mBitSize);
			mBits[x].setPosition(x * mBitSize.width + mBitSize.width / 2, mBitSize.height / 2);
			addChild(mBits[x]);
		}
	}

	public void setImage(String[] imgs) {
		for (int x = 0; x < 10; x++) {
			setImage(x, imgs[x]);
		}
	}

	/**
	 * Tints the row's cells grey after delay seconds.
	 */
	void greyOut(float delay) {
		for (Bit bit : mBits) {
			if (bit != null) {
				bit.runAction(CCSequence.actions(CCDelayTime.action(delay), CCTintTo.action(0.1f, ccColor3B.ccGRAY)));
			}
		}
	}
}
