// Stand-in for the cocos2d-android engine's CCCallFunc, written for this project from the game's
// calls and the engine contract they are written against; it is neither the library's code nor
// recalled from it.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls {@code public void selector()} on the target object (looked up by reflection through its
 * class hierarchy at each call). Whatever the method throws is passed on.
 */
public class CCCallFunc extends CCInstantAction {
	final Object mCallTarget;
	final String mSelector;

	protected CCCallFunc(Object target, String selector) {
		mCallTarget = target;
		mSelector = selector;
	}

	public static CCCallFunc action(Object target, String selector) {
		return new CCCallFunc(target, selector);
	}

	@Override
	public void update(float t) {
		call(mCallTarget, mSelector, new Class<?>[0]);
	}

	static void call(Object target, String name, Class<?>[] types, Object... args) {
		Method method;
		try {
			method = target.getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("no public method " + name + " with " + types.length
					+ " Object parameter(s) in " + target.getClass().getName(), e);
		}
		method.setAccessible(true);
		try {
			method.invoke(target, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		}
	}
}
