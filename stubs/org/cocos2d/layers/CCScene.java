// Stand-in for the cocos2d-android engine's CCScene, written for this project from the game's calls
// and the engine contract they are written against; it is neither the library's code nor recalled
// from it.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

/** The root of a node tree that CCDirector runs. */
public class CCScene extends CCNode {
	public CCScene() {
	}

	public static CCScene node() {
		return new CCScene();
	}
}
