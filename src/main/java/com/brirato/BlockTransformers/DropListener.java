/*
 * Gets a dragged row's start and end positions; released outside any row, to equals from.
 */
package com.brirato.BlockTransformers;

public interface DropListener {
	void onDrop(int from, int to);
}
