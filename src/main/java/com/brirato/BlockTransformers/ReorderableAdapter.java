package com.brirato.BlockTransformers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the ButtonWrap list as drag_item rows and changes it in place. Rows are reused through
 * ViewHolder tags. Moves, swaps and checks all act on the list the caller passed in, and
 * kenInvisibleIdx hides one row.
 */
class ReorderableAdapter extends BaseAdapter implements DropListener {
	private LayoutInflater mInflater;
	private ArrayList<ButtonWrap> mButtons;
	/**
	 * Row to hide; INVALID_POSITION means every row is shown.
	 */
	public int kenInvisibleIdx = ListView.INVALID_POSITION;

	public ReorderableAdapter(Context context, ArrayList<ButtonWrap> buttons) {
		mInflater = LayoutInflater.from(context);
		mButtons = buttons;
	}

	@Override
	public int getCount() {
		return mButtons.size();
	}

	@Override
	public ButtonWrap getItem(int position) {
		return mButtons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drag_item, null);

			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.button_name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.button_icon);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.buttonEnabled);
			// The checkbox ignores taps, so toggling happens only through onChecked.
			holder.checkBox.setClickable(false);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(mButtons.get(position).buttonName);
		holder.imageView.setImageResource(mButtons.get(position).buttonResId);
		holder.checkBox.setChecked(mButtons.get(position).buttonChecked);
		// Kenx2を防ぐ
		convertView.setVisibility(View.VISIBLE);
		if (position == kenInvisibleIdx) {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public void onDrop(int from, int to) {

		// Remove then insert, with `to` taken after removal: A,B,C,D from 0 to 2 gives B,C,A,D.
		ButtonWrap temp = mButtons.get(from);
		mButtons.remove(from);
		mButtons.add(to, temp);

	}

	/**
	 * Does the same move as onDrop; the drag listener calls it for each step.
	 */
	public void onSwap(int from, int to) {

		ButtonWrap temp = mButtons.get(from);
		mButtons.remove(from);
		mButtons.add(to, temp);

	}

	public void onChecked(int itemIndex) {
		mButtons.get(itemIndex).buttonChecked = !(mButtons.get(itemIndex).buttonChecked);
	}

	static class ViewHolder {
		TextView textView;
		ImageView imageView;
		CheckBox checkBox;

	}
}
