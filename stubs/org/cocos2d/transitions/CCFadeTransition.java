// Stand-in for the cocos2d-android engine's CCFadeTransition, written for this project from the
// game's calls and the engine contract they are written against; it is neither the library's code
// nor recalled from it. There is no fade to draw.
package org.cocos2d.transitions;

import org.cocos2d.actions.instant.CCInstantAction;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

/**
 * An empty scene that, once it has been running for t seconds, replaces itself (the top of the
 * stack) with the given scene. Its timer only advances while it is the running scene.
 */
public class CCFadeTransition extends CCScene {
	private CCFadeTransition(float t, final CCScene scene) {
		runAction(CCSequence.actions(CCDelayTime.action(t), new CCInstantAction() {
			@Override
			public void update(float time) {
				CCDirector.sharedDirector().replaceScene(scene);
			}
		}));
	}

	public static CCFadeTransition transition(float t, CCScene s) {
		return new CCFadeTransition(t, s);
	}
}
