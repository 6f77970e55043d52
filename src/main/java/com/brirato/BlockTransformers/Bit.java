package com.brirato.BlockTransformers;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

/**
 * One cell of a block or of the board: the sprite "game/<img>.png" scaled to the cell size and
 * centred on its position. img names the image, e.g. "bit_06".
 */
public class Bit extends CCSprite {
	public String img;

	public Bit(String img, CGSize bitSize) {
		super("game/" + img + ".png");
		this.img = img;
		setScale(bitSize.width / getContentSize().width);
	}
}
