package com.brirato.BlockTransformers;

import java.util.Hashtable;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * Screen layout of the game scenes and sprite / label factories. The layout is computed once from
 * the display size when the class is first used: a 10x20 board on the left, a panel column
 * (score, next, hold, pause) on its right and a row for the on-screen buttons below it.
 * Every sprite and label returned here is placed by its lower-left corner.
 */
public class ViewHelper {
	/**
	 * Sink: origin = board's lower-left, size = one cell. ScorePanel, NextBlock, HoldBlock, Pause,
	 * Buttons: areas (the panel sprites are drawn at their origins). Scores, Stars, Lines, Level:
	 * label origins. Tutorial1, Tutorial5, Finger1, Finger5, Finger6: sprite origins. GoPrevArea,
	 * GoNextArea: halves of the tutorial_prevnext strip at the Sink origin.
	 */
	public static Hashtable<String, CGRect> layout;
	/** Where the board frame cs_backgroundobj is drawn. */
	public static float shiftOrgX, shiftOrgY;

	// 320 px wide is scale 1.0
	private static float sScale;

	static {
		CGSize ws = CCDirector.sharedDirector().displaySize();
		float s = sScale = ws.width / 320.0f;
		int c = (int) Math.min(ws.height * 0.86f / 20, ws.width * 0.625f / 10);

		float pw = 104 * s;		// panel width
		float btnH = 40 * s;	// button row height
		float mx = (ws.width - 10 * c - pw) / 3;
		float gap = (ws.height - 20 * c - btnH) / 3;
		float bx = mx, by = btnH + 2 * gap;		// board's lower-left
		float px = 2 * mx + 10 * c;				// panel column's left
		float top = by + 20 * c;

		shiftOrgX = (ws.width - 320 * s) / 2;
		shiftOrgY = (ws.height - 470 * s) / 2;

		layout = new Hashtable<String, CGRect>();
		layout.put("Sink", CGRect.make(bx, by, c, c));

		layout.put("ScorePanel", CGRect.make(px, top - 150 * s, pw, 150 * s));
		layout.put("Scores", CGRect.make(px + 10 * s, top - 38 * s, 84 * s, 16 * s));
		layout.put("Stars", CGRect.make(px + 12 * s, top - 38 * s, 80 * s, 16 * s));
		layout.put("Lines", CGRect.make(px + 10 * s, top - 88 * s, 84 * s, 16 * s));
		layout.put("Level", CGRect.make(px + 10 * s, top - 138 * s, 84 * s, 16 * s));
		// next_panel is 120 high: its top 20 is the heading above this 100 high block area
		float y = top - 274 * s;
		layout.put("NextBlock", CGRect.make(px, y, pw, 100 * s));
		y -= 74 * s;
		layout.put("HoldBlock", CGRect.make(px, y, pw, 70 * s));
		y -= 44 * s;
		layout.put("Pause", CGRect.make(px + (pw - 40 * s) / 2, y, 40 * s, 40 * s));
		layout.put("Buttons", CGRect.make(0, gap, ws.width, btnH));

		CGRect hold = layout.get("HoldBlock");
		layout.put("Tutorial1", CGRect.make(bx, top - 120 * s - c, 200 * s, 120 * s));
		layout.put("Finger1", CGRect.make(bx + 5 * c - 20 * s, by + 8 * c, 40 * s, 40 * s));
		layout.put("Tutorial5", CGRect.make(bx, hold.origin.y + 35 * s, 200 * s, 120 * s));
		layout.put("Finger5", CGRect.make(hold.origin.x + (pw - 40 * s) / 2,
				hold.origin.y + (hold.size.height - 40 * s) / 2, 40 * s, 40 * s));
		layout.put("Finger6", CGRect.make(bx + 5 * c - 20 * s, by + 14 * c, 40 * s, 40 * s));
		layout.put("GoPrevArea", CGRect.make(bx, by, 95 * s, 40 * s));
		layout.put("GoNextArea", CGRect.make(bx + 95 * s, by, 95 * s, 40 * s));
	}

	/**
	 * Loads assets/<file>. scaled: apply the display scale (scaleSprite); fillScreen: scale it
	 * instead so that it covers the whole display (backgrounds).
	 */
	public static CCSprite loadSprite(String file, boolean scaled, boolean fillScreen) {
		CCSprite sprite = CCSprite.sprite(file);
		sprite.setAnchorPoint(CGPoint.zero());
		sprite.setRelativeAnchorPoint(false);
		if (fillScreen) {
			CGSize ws = CCDirector.sharedDirector().displaySize();
			CGSize size = sprite.getContentSize();
			sprite.setScale(Math.max(ws.width / size.width, ws.height / size.height));
		} else if (scaled) {
			scaleSprite(sprite);
		}
		return sprite;
	}

	public static CCSprite loadSprite(String sheet, String name) {
		return loadSprite(sheet, name, false, false);
	}

	public static CCSprite loadSprite(String sheet, String name, boolean scaled) {
		return loadSprite(sheet, name, scaled, false);
	}

	public static CCSprite loadSprite(String sheet, String name, boolean scaled, boolean fillScreen) {
		return loadSprite(sheet + "/" + name + ".png", scaled, fillScreen);
	}

	private static CCLabelAtlas label(String charMapFile, int w, int h, char startChar) {
		CCLabelAtlas label = CCLabelAtlas.label("", charMapFile, w, h, startChar);
		label.setAnchorPoint(CGPoint.zero());
		label.setRelativeAnchorPoint(false);
		return label;
	}

	/** Digits, space, '+' and '-'. */
	public static CCLabelAtlas getLabelAtlas() {
		return label("fonts/digits.png", 12, 16, ' ');
	}

	/** '0' empty, '1' half, '2' full star. */
	public static CCLabelAtlas getStarAtlas() {
		return label("fonts/stars.png", 16, 16, '0');
	}

	/** Text from ' ' to 'z' (letters of both cases, digits, ':' and '-'). */
	public static CCLabelAtlas getTextAtlas() {
		return label("fonts/text.png", 12, 16, ' ');
	}

	public static void scaleSprite(CCNode node) {
		node.setScale(sScale);
	}

	/**
	 * Five star glyphs for 0..10 points, two points a star: 7 gives "22210". -1 (no score) gives
	 * five empty stars.
	 */
	public static String encodeScoreToStar(int stars) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 5; i++) {
			int v = stars - 2 * i;
			sb.append(v >= 2 ? '2' : v == 1 ? '1' : '0');
		}
		return sb.toString();
	}
}
