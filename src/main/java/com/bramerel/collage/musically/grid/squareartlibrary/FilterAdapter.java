/*
 * Feeds a RecyclerView of filter thumbnails from an array of drawable ids and keeps one selected
 * item highlighted by swapping between two background resources. The adapter itself is the click
 * listener of every item view. A tap clears the old highlight, records the new index, then
 * notifies the SelectionListener and after it the ItemClickListener; selectItem does the same from
 * code. selectedIndex starts at 0, so the first item is painted as selected until another is
 * chosen. Items past proStartIndex can carry a pro badge.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

@SuppressLint("InflateParams")
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener {
	public int[] filterResIds;
	/**
	 * This default is always replaced by the constructor value.
	 */
	int proStartIndex = 1000;
	boolean showPro = false;
	ItemClickListener clickListener;
	/**
	 * The last view painted as selected; by now it may be a recycled view bound to another
	 * position.
	 */
	View selectedView;
	int normalBackground, selectedBackground;
	/**
	 * Captured on attach; selectItem and onClick use it, so they only work once the adapter is
	 * attached.
	 */
	RecyclerView recyclerView;
	private int selectedIndex;
	/**
	 * Must be set before any click or setSelectedIndex call, since both invoke it without a null
	 * check.
	 */
	SelectionListener selectionListener;

	public FilterAdapter(int[] filterResIds, ItemClickListener clickListener, int normalBackground, int selectedBackground, int proStartIndex, boolean showProIcon) {
		this.filterResIds = filterResIds;
		this.clickListener = clickListener;
		this.normalBackground = normalBackground;
		this.selectedBackground = selectedBackground;
		this.proStartIndex = proStartIndex;
		this.showPro = showProIcon;
	}

	@Override
	public int getItemCount() {
		return filterResIds.length;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ItemHolder) holder, position);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public static class ItemHolder extends RecyclerView.ViewHolder {
		public ImageView thumbView;
		public ImageView proBadge;
		/**
		 * Kept on the holder, but clicks are delivered through the adapter's onClick.
		 */
		ItemClickListener clickListener;

		public ItemHolder(View view) {
			super(view);

			thumbView = view.findViewById(R.id.filter_image);
			proBadge = view.findViewById(R.id.pro_imageview);
		}

		public void setClickListener(ItemClickListener clickListener) {
			this.clickListener = clickListener;
		}

		public void bindImage(int resId, boolean showProIcon) {
			thumbView.setImageResource(resId);
			if (showProIcon) {
				proBadge.setImageResource(R.drawable.pro);
			} else {
				proBadge.setImageDrawable(null);
			}
		}
	}

	public void bindItem(ItemHolder holder, int position) {
		// Strictly greater, so the item at proStartIndex itself gets no badge; a rebind clears the
		// badge of a recycled holder.
		boolean showProIcon = showPro && position > proStartIndex;
		holder.bindImage(filterResIds[position], showProIcon);

				// Both backgrounds are set explicitly on every bind, so a recycled view never
				// keeps another position's highlight.
				if (selectedIndex == position) {
					holder.itemView.setBackgroundResource(selectedBackground);
				} else {
					holder.itemView.setBackgroundResource(normalBackground);
				}
	}

	public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent drops the layout params declared on the item root; the lint
		// warning for this is suppressed on the class.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_library_viewitem, null);
		ItemHolder holder = new ItemHolder(view);
		holder.setClickListener(clickListener);
		view.setOnClickListener(this);
		return holder;
 	}

	public static interface ItemClickListener {
		public void onItemClicked(int position);
	}

	public static interface SelectionListener {
		public void onSelectionChanged(int index);
	}

	/**
	 * Changes only the index and notifies; backgrounds follow at the next bind.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		selectionListener.onSelectionChanged(this.selectedIndex);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void selectItem(int position) {
		if (selectedView != null) {
			selectedView.setBackgroundResource(normalBackground);
		}
		// If the position is off screen there is no holder, so nothing is painted now and bindItem
		// paints it when the item is bound.
		RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
		selectedView = holder == null ? null : holder.itemView;
		if (selectedView != null) {
			selectedView.setBackgroundResource(selectedBackground);
		}
		setSelectedIndex(position);
	}

	@Override
	public void onClick(View v) {
		int position = recyclerView.getChildAdapterPosition(v);
		// The old highlight is found by index rather than through selectedView, which may have
		// been recycled. Example: with item 2 selected and item 5 tapped, item 2 returns to
		// normalBackground, selectedIndex becomes 5, and both listeners receive 5.
		RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedIndex);
		if (holder != null) {
			View holderView = holder.itemView;
			if (holderView != null) {
				holderView.setBackgroundResource(normalBackground);
			}
		}
		if (selectedView != null) {
			selectedIndex = position;
			selectionListener.onSelectionChanged(selectedIndex);
			v.setBackgroundResource(selectedBackground);
			selectedView = v;
			clickListener.onItemClicked(position);
		} else {
			selectedIndex = position;
			selectionListener.onSelectionChanged(selectedIndex);
			v.setBackgroundResource(selectedBackground);
			selectedView = v;
			clickListener.onItemClicked(position);
		}
	}
}
