/*
 * ReorderableListView calls onStartDrag past the touch slop, onDrag on each move, and onStopDrag
 * on lift or cancel.
 */
package com.brirato.BlockTransformers;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
	void onStartDrag(View itemView, int itemIndex);
	void onDrag(int x, int y, ListView listView);
	void onStopDrag(View itemView);
}
