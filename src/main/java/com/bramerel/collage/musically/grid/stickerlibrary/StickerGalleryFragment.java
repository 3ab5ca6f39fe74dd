/*
 * Shows a grid of sticker images grouped into categories, with a left navigation drawer for
 * switching categories, and lets the user pick up to 12 stickers before handing them to a
 * StickerSelectionListener. Sticker groups are built from the StickerUtils butterfly resources
 * first and from StickerData.defaultGroups after them. The drawer list is built in the same order
 * behind a header row, so drawer position p shows stickerGroups[p - 1]. Grid taps toggle each
 * StickerItem's selectedCount and keep selectedStickers in step; the OK button copies that list
 * out, resets every count, and then either delivers the stickers or hides the fragment.
 * onCreateView must run before onActivityCreated, which needs the inflated views to build the
 * grid.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bramerel.collage.musically.grid.sticker.StickerUtils;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.util.ArrayList;
import java.util.List;

public class StickerGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Receives the picked stickers from the OK button, and is told when the menu button clears the
	 * selection while the drawer is open.
	 */
	public static interface StickerSelectionListener {
		public void onStickersSelected(StickerItem[] selectedItems);
		
		public void onSelectionCleared();
	}
	
	/**
	 * Upper bound on baseSelectedCount plus selectedStickers.size(); tapping an unselected sticker
	 * once this is reached shows a dialog instead of selecting it.
	 */
	final int maxSelection = 12;
	/**
	 * When above zero, the OK button holds back delivery, and DelayedDismissRunnable hides the
	 * fragment after 30 seconds.
	 */
	int pendingLoads = 0;
	/**
	 * Index into stickerGroups of the group shown first; being static, it is shared by all
	 * instances, and its drawer row sits at list position selectedTab + 1 because of the header
	 * row.
	 */
	public static int selectedTab = 0;
	/**
	 * Drawer list position of the group now shown in the grid; it is set when the instance is
	 * created, so it reads selectedTab as it is at that moment.
	 */
	int currentGroup = selectedTab + 1;
	View progressView;
	/**
	 * Stickers already counted as picked outside this fragment; added to selectedStickers.size()
	 * both for the limit check and for the header count.
	 */
	int baseSelectedCount;
	
	Context context;
	Activity activity;
	
	/**
	 * Lets inner classes pass this fragment to FragmentTransaction.hide.
	 */
	StickerGalleryFragment self = this;
	/**
	 * One array per category, butterfly groups first and default groups after; filled by
	 * loadStickerGroups.
	 */
	StickerItem[][] stickerGroups;
	StickerGridAdapter stickerAdapter;
	GridView stickerGrid;
	TextView headerText;
	ListView navList;
    NavItem[] navItems;
    ImageView toggleButton;
    Animation slideInAnim, slideOutAnim;
    
    /**
     * Right screen edge of the toggle button, which is the distance it moves left when the drawer
     * is fully open.
     */
    int drawerOffsetX = 0;
    
	StickerSelectionListener selectionListener;
	DrawerLayout drawerLayout;
	
	float toggleTranslation = 0;
	public StickerGalleryFragment() {
		
	}
	
	View.OnClickListener buttonClickListener = new ButtonClickListener();

	/**
	 * Stickers picked in this session, in tap order, each present at most once.
	 */
	List<StickerItem> selectedStickers = new ArrayList<StickerItem>();

	public void setSelectionListener(StickerSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
		progressView = view.findViewById(R.id.progress_download);
		if( progressView != null ) progressView.setVisibility(View.INVISIBLE);
		
		headerText = view.findViewById(R.id.textView_header);
		headerText.setText(String.format(getString(R.string.sticker_items_selected_zero), maxSelection));
		// setBaseSelectedCount may have been called before the view existed, while headerText was
		// null, so its text is applied again now.
		if (baseSelectedCount > 0)
			setBaseSelectedCount(baseSelectedCount);
		
		ImageButton btn = view.findViewById(R.id.imb_fragment_sticker_menu);
		btn.setOnClickListener(buttonClickListener);
		
        gridContent = view.findViewById(R.id.grid_content_layout);
        if( "ButterflyCrownPhotoEditor".equals("FontStudioOverlay") ){
        	gridContent.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
        }
		
		btn = view.findViewById(R.id.sticker_gallery_ok);
		btn.setOnClickListener(buttonClickListener);
		
		toggleButton = view.findViewById(R.id.toggle_button);
		slideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
		slideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
		
		slideInAnim.setFillAfter(true);
		slideOutAnim.setFillAfter(true);
		
		toggleButton.setOnTouchListener(new GalleryTouchListener());
		
		// Posting defers the measurement until the button has been laid out, so getWidth() no
		// longer returns 0.
		toggleButton.post(new ToggleLayoutRunnable());
		
		initNavItems();
		NavDrawerAdapter navAdapter = new NavDrawerAdapter(getActivity(), navItems);
		
		drawerLayout = view.findViewById(R.id.layout_gallery_fragment_drawer);
		navList = view.findViewById(R.id.sticker_nav_drawer);
		View header = inflater.inflate(R.layout.layout_sticker_header, null, false);
		// The header is added before setAdapter and cannot be selected, which places each group's
		// row at its group index + 1.
		navList.addHeaderView(header, null, false);
		
		navList.setAdapter(navAdapter);
		navList.setItemChecked(selectedTab + 1, true);
		
		navList.setOnItemClickListener(new NavItemClickListener());
		
		drawerLayout.setDrawerListener(new DrawerCallback());
		
		return view;
	}
	
	class GalleryTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the toggle opens the drawer, and returning true consumes the event.
			drawerLayout.openDrawer(navList);
			return true;
		}
		
	}
	
	class ToggleLayoutRunnable implements Runnable {

		@Override
		public void run() {
			measureDrawerOffset();
		}
	}
	
	// Right edge of the toggle button on screen, used to slide it along with the drawer
	void measureDrawerOffset(){
		int[] offsets = new int[2];
		toggleButton.getLocationOnScreen(offsets);
		int screenX = offsets[0];
		
		int width = toggleButton.getWidth();
		drawerOffsetX = (screenX + width);
	}
	
	class DrawerCallback extends DrawerLayout.SimpleDrawerListener {

		@Override
		public void onDrawerStateChanged(int state) {
			if( state == DrawerLayout.STATE_SETTLING && !drawerLayout.isDrawerOpen(Gravity.LEFT) ) {
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// Measures now if the posted measurement has not run yet or gave 0.
			if( drawerOffsetX <= 0 ) measureDrawerOffset();
			
			// slideOffset runs from 0 (closed) to 1 (open); with drawerOffsetX 120, a half-open
			// drawer puts the button at x = -60 and a fully open one at x = -120.
			toggleTranslation = -slideOffset * drawerOffsetX;
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
				toggleButton.setX(toggleTranslation);
		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerClosed(View view) {
			super.onDrawerClosed(view);
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onDrawerOpened(View view) {
		}
	}
	
	/**
	 * Fills stickerGroups[startGroup .. endGroup - 1] from resIds[0 ..], one StickerItem per
	 * resource id; for example, startGroup 2 and endGroup 13 copy resIds[0] into slot 2 and
	 * resIds[10] into slot 12, so resIds needs at least endGroup - startGroup rows.
	 */
	private void buildStickerGroups(int startGroup, int endGroup, int[][] resIds) {
		if (resIds == null)
			return;

		for (int i = startGroup, j = 0; i < endGroup; i++, j++) {
			stickerGroups[i] = new StickerItem[resIds[j].length];
			for (int k = 0; k < resIds[j].length; k++) {
				stickerGroups[i][k] = new StickerItem(resIds[j][k]);
			}
		}
	}
	
	/**
	 * Needs getView() to be non-null, so it runs from onActivityCreated; the adapter starts on
	 * stickerGroups[selectedTab], which matches the drawer row checked in onCreateView.
	 */
	private void setupGrid() {
		stickerGrid = getView().findViewById(R.id.gridView);

		if (stickerGroups == null)
			loadStickerGroups();

		stickerAdapter = new StickerGridAdapter(context, stickerGroups[selectedTab], stickerGrid);

		stickerGrid.setAdapter(stickerAdapter);
		stickerGrid.setOnItemClickListener(this);
	}

	private void loadStickerGroups() {
		int[][] butterflyIds = StickerUtils.getButterflyDrawableIds();
		
		int butterflyGroupCount = butterflyIds == null ? 0 : butterflyIds.length;
		
		// Sized for both sources; with 2 butterfly groups and 11 default groups, the array has 13
		// slots, with butterfly groups in 0 to 1 and defaults in 2 to 12.
		stickerGroups = new StickerItem[butterflyGroupCount + StickerData.defaultGroups.length][];

		buildStickerGroups(0, butterflyGroupCount, butterflyIds);
		
		buildStickerGroups(butterflyGroupCount,
							butterflyGroupCount + StickerData.defaultGroups.length, StickerData.defaultGroups);
	}

	/**
	 * While the drawer is open, this resets the selection: every count goes to 0, the list empties
	 * and the listener is told, which requires a listener to have been set. Otherwise it opens the
	 * drawer.
	 */
	public void onMenuButtonClicked() {
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			for (StickerItem[] items : stickerGroups)
				for (StickerItem item : items)
					item.selectedCount = 0;

			selectedStickers.clear();
			stickerAdapter.notifyDataSetChanged();
			selectionListener.onSelectionCleared();
		} else
			drawerLayout.openDrawer(navList);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Both fields come from getActivity() and are set here so that context exists before
		// onCreateView and initNavItems use it.
		this.context = getActivity();
		
		this.activity = this.getActivity();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again, redraws the cells so their marks match counts that the
		// OK button reset while it was hidden.
		if (stickerGrid != null && hidden == false) {
			stickerAdapter.notifyDataSetChanged();
			stickerGrid.invalidateViews();
		}
	}

	public void setBaseSelectedCount(int baseSelectedCount) {
		this.baseSelectedCount = baseSelectedCount;

		if( headerText != null )
			headerText
				.setText(this.baseSelectedCount + selectedStickers.size() + String.format(getString(R.string.sticker_items_selected),
					maxSelection));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupGrid();
		setupNavigation();

		// Opens the drawer 600 ms later, after the first layout, so the user starts on the
		// category list.
		if( drawerLayout != null ) 	drawerLayout.postDelayed(new OpenDrawerRunnable(), 600L);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The limit only blocks adding: an already selected sticker can still be deselected at 12.
		// With a base of 3 and 9 picked, tapping a new sticker shows the dialog.
		if (baseSelectedCount + selectedStickers.size() >= maxSelection
				&& stickerAdapter.stickers[position].selectedCount == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(String.format(getString(R.string.sticker_choose_limit), maxSelection));
			builder.setPositiveButton("OK", new EmptyDialogClickListener());
			builder.create().show();

			return;
		}

		// Counts only toggle between 0 and 1.
		if (stickerAdapter.stickers[position].selectedCount == 0)
			stickerAdapter.stickers[position].selectedCount++;
		else
			stickerAdapter.stickers[position].selectedCount = 0;

		// Only the clicked cell's mark is updated here, so the grid needs no full refresh.
		ImageView selectedMark = v.findViewById(R.id.image_view_item_selected);

		if (selectedMark.getVisibility() == View.INVISIBLE && stickerAdapter.stickers[position].selectedCount == 1)
			selectedMark.setVisibility(View.VISIBLE);

		if (selectedMark.getVisibility() == View.VISIBLE && stickerAdapter.stickers[position].selectedCount == 0)
			selectedMark.setVisibility(View.INVISIBLE);

		StickerItem foundItem = stickerAdapter.stickers[position];

		// Removal compares references, so only this exact StickerItem instance is dropped.
		if (stickerAdapter.stickers[position].selectedCount != 1) {
			for (int i = 0; i < selectedStickers.size(); i++) {
				if (selectedStickers.get(i) == foundItem) {
					selectedStickers.remove(i);
					break;
				}
			}
		} else
			selectedStickers.add(stickerAdapter.stickers[position]);

		headerText.setText(baseSelectedCount + selectedStickers.size() + String.format(getString(R.string.sticker_items_selected),
				maxSelection));
	}
	
	private LinearLayout gridContent;
    
    class NavItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			drawerLayout.closeDrawer(navList);
			
			if( "ButterflyCrownPhotoEditor".equals("FontStudioOverlay") ){
				if( position == 1 ){
					gridContent.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
				} else {
					gridContent.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background));
				}
			}
			
			// Position 0 is the list header, so groups start at position 1
			if( currentGroup != position ) {
				if (stickerGroups == null)
					loadStickerGroups();

				// Position p shows stickerGroups[p - 1]; for example, the first row under the
				// header (p = 1) shows group 0.
				stickerAdapter.setStickers(stickerGroups[position - 1]);
				stickerGrid.smoothScrollToPosition(0);
				stickerAdapter.notifyDataSetChanged();
			}
			
			// Recorded even when unchanged, so tapping the current row again does not reload the
			// grid.
			currentGroup = position;
		}
		
		
    };
    
	void setupNavigation() {
	}
	
	class OpenDrawerRunnable implements Runnable {

		@Override
		public void run() {
			drawerLayout.openDrawer(navList);
		}
	}
	
    /**
     * Builds the drawer items once: butterfly items from StickerUtils come first, then 11 fixed
     * categories; with 3 butterfly items the array holds 14 entries and the fixed ones sit at 3 to
     * 13.
     */
    void initNavItems() {
    	if( navItems == null ){
    		
    		{
        		NavItem[] butterflyItems = StickerUtils.createButterflyStickers(context);
        		
        		int fillPos = 0;
        		
        		if( butterflyItems != null ){
        			navItems = new NavItem[butterflyItems.length + 11];
        			fillPos = butterflyItems.length;
        			for( int i = 0; i < butterflyItems.length; i++ ){
        				navItems[i] = butterflyItems[i];
        			}
        		}
        		else navItems = new NavItem[11];
        		
        		navItems[fillPos + 0] = new NavItem(context.getString(R.string.sticker_navigation_name_list_accessory), R.drawable.list_accessory, 101);
        		
        		navItems[fillPos + 1] = new NavItem(context.getString(R.string.sticker_navigation_name_list_cat_face), R.drawable.list_cat_face_44, 102);
        		
        		navItems[fillPos + 2] = new NavItem(context.getString(R.string.sticker_navigation_name_list_dog_face), R.drawable.list_dog_face, 103);
        		navItems[fillPos + 3] = new NavItem(context.getString(R.string.sticker_navigation_name_list_emoji), R.drawable.list_emoji, 104);
        		navItems[fillPos + 4] = new NavItem(context.getString(R.string.sticker_navigation_name_list_monster), R.drawable.list_monster, 105);
        		navItems[fillPos + 5] = new NavItem(context.getString(R.string.sticker_navigation_name_list_glasses), R.drawable.list_glasses, 106);
        		navItems[fillPos + 6] = new NavItem(context.getString(R.string.sticker_navigation_name_list_hat), R.drawable.list_hat_18, 107);
        		navItems[fillPos + 7] = new NavItem(context.getString(R.string.sticker_navigation_name_list_flower_crown), R.drawable.list_flower_crown_17, 108);
                navItems[fillPos + 8] = new NavItem(context.getString(R.string.sticker_navigation_name_list_rainbow), R.drawable.list_rainbow_05, 109);
                navItems[fillPos + 9] = new NavItem(context.getString(R.string.sticker_navigation_name_list_text), R.drawable.list_text_04, 110);
        		
        		navItems[fillPos + 10] = new NavItem(context.getString(R.string.sticker_navigation_name_list_others), R.drawable.list_other_48, 111);
        		
        		// fillPos stays 0 only when there are no butterfly items, so indices 3, 4 and 9
        		// are the emoji, monster and text entries.
        		if( butterflyItems == null ){
        			/// Select some initial items to selected
        			navItems[9].selected = true;
            		navItems[4].selected = true;
            		navItems[3].selected = true;
        		}
    		}
    		
    		return;
    	}
	}
    
    class EmptyDialogClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
    	
    }

	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (id == R.id.imb_fragment_sticker_menu)
				onMenuButtonClicked();

			if (id == R.id.sticker_gallery_ok) {
				// The Handler is created on the click's thread; after 30 s, DelayedDismissRunnable
				// checks whether loads are still pending.
				Handler handler = new Handler();
				handler.postDelayed(new DelayedDismissRunnable(), 30000L);
				
				// Counts are reset before delivery, so the grid shows no marks when
				// onHiddenChanged redraws it next time.
				for (StickerItem[] items : stickerGroups)
					for (StickerItem item : items)
						item.selectedCount = 0;

				{
					// This local array shadows the field; the field is cleared next so the
					// following session starts empty.
					StickerItem[] selectedStickers = new StickerItem[StickerGalleryFragment.this.selectedStickers.size()];
					for (int i = 0; i < selectedStickers.length; i++)
						selectedStickers[i] = StickerGalleryFragment.this.selectedStickers.get(i);

					StickerGalleryFragment.this.selectedStickers.clear();

					// Without a listener the fragment is just hidden; commitAllowingStateLoss lets
					// the transaction run even after the activity's state has been saved.
					if (selectionListener == null)
						getActivity().getSupportFragmentManager().beginTransaction().hide(self).commitAllowingStateLoss();
					else {
						for( int i = 0; i < selectedStickers.length; i++ ){
							if( selectedStickers[i].loaded ) { }
						}
						
						// With nothing pending, the progress view is hidden and the copied array
						// is handed over.
						if( pendingLoads <= 0 ){
							if( progressView != null ) progressView.setVisibility(View.INVISIBLE);
							
							if( selectionListener != null )
								selectionListener.onStickersSelected(selectedStickers);
							else getActivity().getSupportFragmentManager().beginTransaction().hide(self).commitAllowingStateLoss();
						}
					}
				}
			}
		}

		class DelayedDismissRunnable implements Runnable {
			@Override
			public void run() {
				// getActivity() is checked because the fragment may be detached by the time this
				// runs 30 s later.
				if( pendingLoads > 0 ){
					if( progressView != null ) progressView.setVisibility(View.INVISIBLE);
					if( getActivity() != null ) getActivity().getSupportFragmentManager().beginTransaction().hide(self).commitAllowingStateLoss();
				}
			}
		}
	}
}
