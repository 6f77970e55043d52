// Stand-in for the cocos2d-android engine's CCGLSurfaceView, written for this project from the
// game's calls and the engine contract they are written against; it is neither the library's code
// nor recalled from it. It draws nothing.
package org.cocos2d.opengl;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/**
 * A plain view (it fills its parent) whose touches go to the director's running scene: to its
 * touch-enabled CCLayers anywhere in the tree, topmost first (the reverse of drawing order: higher
 * z first, the later added first within a z, a node's z &gt;= 0 children above it and z &lt; 0
 * children below it); the first handler that returns true stops the rest.
 */
public class CCGLSurfaceView extends View {
	public CCGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		int action = event.getActionMasked();
		if (scene == null || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
				&& action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL))
			return true;
		ArrayList<CCLayer> layers = new ArrayList<CCLayer>();
		collectTopmostFirst(scene, layers);
		for (CCLayer layer : layers) {
			// A handler may change the scene or the tree; later layers must still be in it.
			if (CCDirector.sharedDirector().getRunningScene() != scene)
				break;
			if (!layer.isTouchEnabled() || !isInside(layer, scene))
				continue;
			boolean handled;
			if (action == MotionEvent.ACTION_DOWN)
				handled = layer.ccTouchesBegan(event);
			else if (action == MotionEvent.ACTION_MOVE)
				handled = layer.ccTouchesMoved(event);
			else if (action == MotionEvent.ACTION_UP)
				handled = layer.ccTouchesEnded(event);
			else
				handled = layer.ccTouchesCancelled(event);
			if (handled)
				break;
		}
		return true;
	}

	private static void collectTopmostFirst(CCNode node, List<CCLayer> out) {
		List<CCNode> children = new ArrayList<CCNode>(node.getChildren());
		for (int i = children.size() - 1; i >= 0; i--)
			if (children.get(i).getZOrder() >= 0)
				collectTopmostFirst(children.get(i), out);
		if (node instanceof CCLayer)
			out.add((CCLayer) node);
		for (int i = children.size() - 1; i >= 0; i--)
			if (children.get(i).getZOrder() < 0)
				collectTopmostFirst(children.get(i), out);
	}

	private static boolean isInside(CCNode node, CCScene scene) {
		while (node != null && node != scene)
			node = node.getParent();
		return node == scene;
	}
}
