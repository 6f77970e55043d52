package com.brirato.BlockTransformers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows are toggled by a tap and reordered by a drag. The drag listener moves the row
 * along under the finger; the drop then moves it from where it is to the row under the finger.
 */
public class ReorderableListView extends ListView {
	private DropListener mDropListener;
	private DragListener mDragListener;
	private CheckedListener mCheckedListener;

	private int mTouchSlop;
	private float mDownY;
	private int mDragPosition = INVALID_POSITION;
	private View mDragView;
	private boolean mDragging;

	public ReorderableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	public void setCheckedListener(CheckedListener listener) {
		mCheckedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDragPosition = pointToPosition(x, y);
			mDownY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragPosition == INVALID_POSITION) {
				break;
			}
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = true;
				mDragView = getChildAt(mDragPosition - getFirstVisiblePosition());
				if (mDragListener != null) {
					mDragListener.onStartDrag(mDragView, mDragPosition);
				}
			}
			if (mDragging) {
				if (mDragListener != null) {
					mDragListener.onDrag(x, y, this);
				}
				// The listener has moved the row under the finger, so the row follows it.
				int position = pointToPosition(x, y);
				if (position != INVALID_POSITION) {
					mDragPosition = position;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragPosition == INVALID_POSITION) {
				break;
			}
			if (mDragging) {
				int to = pointToPosition(x, y);
				if (mDragListener != null) {
					mDragListener.onStopDrag(mDragView);
				}
				if (mDropListener != null) {
					mDropListener.onDrop(mDragPosition, to == INVALID_POSITION ? mDragPosition : to);
				}
			} else if (mCheckedListener != null) {
				mCheckedListener.onChecked(mDragPosition);
			}
			mDragPosition = INVALID_POSITION;
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging && mDragListener != null) {
				mDragListener.onStopDrag(mDragView);
			}
			mDragPosition = INVALID_POSITION;
			mDragging = false;
			break;
		}
		return true;
	}
}
