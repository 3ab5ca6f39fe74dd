/*
 * Adapts an array of NavItem to drawer rows, one TextView per item showing its name, an icon on
 * the left and bold type when the item is selected.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

/**
 * Drawer rows of the sticker groups: each shows the group's icon and name, in bold when selected.
 */
public class NavDrawerAdapter extends BaseAdapter {

	/**
	 * Held as given, so a change to an item's selected flag shows the next time its row is bound.
	 */
	NavItem[] items;
	LayoutInflater inflater;

	public NavDrawerAdapter(Context context, NavItem[] items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return items[position].id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when there is one; the sticker_nav_row layout's root has to be a
		// TextView for this cast to succeed.
		TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.sticker_nav_row, parent, false));
		row.setText(items[position].name);
		row.setCompoundDrawablesWithIntrinsicBounds(items[position].iconResId, 0, 0, 0);
		// Set on every bind so a reused row does not keep the previous item's bold.
		row.setTypeface(null, items[position].selected ? Typeface.BOLD : Typeface.NORMAL);
		return row;
	}
}
