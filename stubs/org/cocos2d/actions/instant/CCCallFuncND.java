// Stand-in for the cocos2d-android engine's CCCallFuncND, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.instant;

/**
 * Calls {@code public void selector(Object sender, Object data)} on the target object; sender is
 * the node running this action.
 */
public class CCCallFuncND extends CCCallFunc {
	private final Object mData;

	protected CCCallFuncND(Object target, String selector, Object data) {
		super(target, selector);
		mData = data;
	}

	public static CCCallFuncND action(Object target, String selector, Object data) {
		return new CCCallFuncND(target, selector, data);
	}

	@Override
	public void update(float t) {
		call(mCallTarget, mSelector, new Class<?>[] { Object.class, Object.class }, getTarget(), mData);
	}
}
