/*
 * Lets the user reorder the on-screen control buttons and switch each one on or off, then saves
 * the result when the activity stops. The "BtnLayout" setting is a comma-separated list of
 * two-character tokens: a digit from 1 to 7 picks the button and T or F gives its enabled flag.
 * onCreate turns the tokens into ButtonWrap entries in a list that it hands to ReorderableAdapter.
 * The adapter keeps that same list, so its drag, drop and check changes land in `buttons`. The
 * three listeners pass ReorderableListView events to the adapter and redraw the rows, and onStop
 * writes the list back in the same token format.
 */
package com.brirato.BlockTransformers;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class OptionsButtonActivity extends ListActivity {

	/**
	 * The adapter is given this same list instance, so onStop encodes whatever order and flags the
	 * user left behind.
	 */
	ArrayList<ButtonWrap> buttons = new ArrayList<ButtonWrap>();

	// DragNDrop
	private CheckedListener mCheckedListener = new CheckedListener() {
		@Override
		public void onChecked(int itemPosition) {
			// Each listener does nothing unless the adapter is a ReorderableAdapter.
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof ReorderableAdapter) {
				((ReorderableAdapter) adapter).onChecked(itemPosition);
				getListView().invalidateViews();
			}
		}
	};

	private DropListener mDropListener = new DropListener() {
		public void onDrop(int from, int to) {
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof ReorderableAdapter) {
				((ReorderableAdapter) adapter).onDrop(from, to);
				getListView().invalidateViews();
			}

		}
	};

	private DragListener mDragListener = new DragListener() {
		// Tracks where the dragged item is now and is updated after each swap, so moves chain:
		// start at row 2, pass over row 4 (swap 2→4, fromIdx=4), then over row 3 (swap 4→3).
		private int fromIdx;

		@Override
		public void onDrag(int x, int y, ListView listView) {
			int toIdx = listView.pointToPosition(x, y);
			// Skips the swap when the pointer is over no row, or still over the row that holds the
			// item.
			if (toIdx != ListView.INVALID_POSITION && fromIdx != toIdx) {
				ListAdapter adapter = getListAdapter();
				if (adapter instanceof ReorderableAdapter) {
					((ReorderableAdapter) adapter).onSwap(fromIdx, toIdx);
					fromIdx = toIdx;
					((ReorderableAdapter) adapter).kenInvisibleIdx = toIdx;
					getListView().invalidateViews();
				}
			}
		}

		@Override
		public void onStartDrag(View itemView, int itemIndex) {
			// The picked-up row is hidden while its dragged image is shown elsewhere.
			fromIdx = itemIndex;
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof ReorderableAdapter) {
				((ReorderableAdapter) adapter).kenInvisibleIdx = itemIndex;
				getListView().invalidateViews();
			}
		}

		@Override
		public void onStopDrag(View itemView) {
			// Setting kenInvisibleIdx back to INVALID_POSITION lets the dropped row draw again.
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof ReorderableAdapter) {
				((ReorderableAdapter) adapter).kenInvisibleIdx = ListView.INVALID_POSITION;
				getListView().invalidateViews();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.options_button_activity);

		// Each token needs at least two characters: the button digit, then the flag.
		String[] btnLayoutArray = Conf.loadSetting("BtnLayout",
				"1T,3T,4F,7T,5F,6T,2T").split(",");
		for (String str : btnLayoutArray) {
			// Any flag other than 'T' counts as unchecked.
			boolean checked = str.charAt(1) == 'T';
			// The digit is found by subtracting '0', so "4F" gives 4 and unchecked; any value
			// outside 1–6 becomes the transform button.
			int layout = str.charAt(0) - '0';
			if (layout == 1) {
				buttons.add(new ButtonWrap(getString(R.string.move_left),
						R.drawable.btn_move_left, checked));
			} else if (layout == 2) {
				buttons.add(new ButtonWrap(getString(R.string.move_right),
						R.drawable.btn_move_right, checked));
			} else if (layout == 3) {
				buttons.add(new ButtonWrap(getString(R.string.rotate_left),
						R.drawable.btn_turn_left, checked));
			} else if (layout == 4) {
				buttons.add(new ButtonWrap(getString(R.string.rotate_right),
						R.drawable.btn_turn_right, checked));
			} else if (layout == 5) {
				buttons.add(new ButtonWrap(getString(R.string.move_down),
						R.drawable.btn_move_down, checked));
			} else if (layout == 6) {
				buttons.add(new ButtonWrap(getString(R.string.drop_down),
						R.drawable.btn_drop_down, checked));
			} else {
				buttons.add(new ButtonWrap(getString(R.string.transform),
						R.drawable.btn_transform, checked));
			}
		}

		setListAdapter(new ReorderableAdapter(this, buttons));
		ListView listView = getListView();
		// The listeners are attached only when the layout supplies a ReorderableListView.
		if (listView instanceof ReorderableListView) {
			((ReorderableListView) listView).setDropListener(mDropListener);
			((ReorderableListView) listView).setDragListener(mDragListener);
			((ReorderableListView) listView)
					.setCheckedListener(mCheckedListener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// ここでボタンリストを保存
		StringBuilder sb = new StringBuilder();
		// Maps back from drawable id to digit, the reverse of onCreate; any other id is written as
		// 7.
		for (ButtonWrap bw : buttons) {
			if (bw.buttonResId == R.drawable.btn_move_left) {
				sb.append(1);
			} else if (bw.buttonResId == R.drawable.btn_move_right) {
				sb.append(2);
			} else if (bw.buttonResId == R.drawable.btn_turn_left) {
				sb.append(3);
			} else if (bw.buttonResId == R.drawable.btn_turn_right) {
				sb.append(4);
			} else if (bw.buttonResId == R.drawable.btn_move_down) {
				sb.append(5);
			} else if (bw.buttonResId == R.drawable.btn_drop_down) {
				sb.append(6);
			} else {
				sb.append(7);
			}
			// For example, move-left checked then drop-down unchecked builds "1T,6F,".
			sb.append((bw.buttonChecked ? "T" : "F")).append(",");
		}
		// Drops the trailing comma, giving "1T,6F".
		sb.deleteCharAt(sb.length() - 1);

		String currButtonLayout = Conf.loadSetting("BtnLayout",
				"1T,3T,4F,7T,5F,6T,2T");
		// Saves and raises Conf.isTouchPreferenceChanged only when the layout actually changed.
		if (!currButtonLayout.equals(sb.toString())) {
			Conf.saveSetting("BtnLayout", sb.toString());
			Conf.isTouchPreferenceChanged = true;
		}
	}

}
