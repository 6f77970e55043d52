/*
 * Declares one callback that receives the position of a checked item.
 */
package com.brirato.BlockTransformers;

public interface CheckedListener {
	void onChecked(int itemPosition);
}
