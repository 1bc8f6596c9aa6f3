/*
 * A vertical popup listing either the contacts view types or the favorites groups, depending on
 * the current tab, with one GroupMenuItemView per entry. populate rebuilds the rows and marks the
 * current choice active. Because the layout takes its children's drawable states, any row press
 * reaches drawableStateChanged, which moves the highlight to the pressed row or back to the
 * current choice. A click stores the row index in selectedIndex and posts message 1 to
 * MenuHandler, which applies the choice to DataManager.
 */
package net.bravidor.view.favorites;

import android.content.Context;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.bravidor.data.DataContacts.ViewType;
import net.bravidor.data.DataManager;
import net.bravidor.data.Settings;
import net.bravidor.data.Settings.Vibration;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.ResourcesManager;
import net.bravidor.view.favorites.GroupMenuItemView.Align;

public class PopupMenuItemsLayout extends LinearLayout implements OnClickListener, ActivityListener {
	
	private final ArrayList<GroupMenuItemView> items = new ArrayList<GroupMenuItemView>();
	
	static final ViewType[] viewTypes = {ViewType.CONTACTS, ViewType.GROUPS, ViewType.ORGANIZATIONS};
	
	/**
	 * Static, so each newly constructed layout replaces it; messages posted from any instance
	 * reach the handler created for the latest one.
	 */
	static private Handler handler;
	
	/**
	 * Index of the clicked row, read by MenuHandler; -1 until a click happens and again after each
	 * populate.
	 */
	int selectedIndex = -1;
	
	public PopupMenuItemsLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Merges the children's drawable states into this layout, so pressing a row triggers
		// drawableStateChanged here.
		setAddStatesFromChildren(true);
		setWillNotCacheDrawing(true);
		handler = new MenuHandler(this);
		ActivityEvents.register(this);
	}
	
	public void populate() {
		selectedIndex = -1;
		items.clear();
		removeAllViews();
		switch (DataManager.getCurrentTab()) {
			case CONTACTS:
				for (int i=0; i<viewTypes.length; i++) {
					int resId = 0;
					switch (viewTypes[i]) {
						case CONTACTS:
							resId = 2131230986;
							break;
							
						case GROUPS:
							resId = 2131230988;
							break;
							
						case ORGANIZATIONS:
							resId = 2131230990;
							break;
					}
					// Row position sets the background: the first row is TOP, the last BOTTOM, the
					// rest BODY. Three entries give TOP, BODY, BOTTOM; a single entry is TOP,
					// since that test comes first.
					final GroupMenuItemView item = new GroupMenuItemView(getContext(), i==0?Align.TOP:i==viewTypes.length-1?Align.BOTTOM:Align.BODY, ActivityEvents.getString(resId));
					item.setOnClickListener(this);
					item.setId(i);
					items.add(item);
					item.setActive(DataManager.getContacts().getViewType()==viewTypes[i]);
				}
				break;
				
			case FAVORITES:
				final int length = DataManager.getFavorites().getGroupCount();
				final int selected = DataManager.getFavorites().getSelectedGroupIndex();
				for (int i=0; i<length; i++) {
					final GroupMenuItemView item = new GroupMenuItemView(getContext(), i==0?Align.TOP:i==length-1?Align.BOTTOM:Align.BODY, DataManager.getFavorites().getGroup(i).getName());
					item.setOnClickListener(this);
					item.setId(i);
					items.add(item);
					item.setActive(i==selected);
				}
				break;
		}
		
		for (GroupMenuItemView item:items) {
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
			addView(item, new LayoutParams(-1, -2));
		}
	}

	@Override
	public void onAppEvent(AppEvent event) {
		
	}

	@Override
	public void onDrawingCacheReset(boolean autoscroll) {
		destroyDrawingCache();
	}

	@Override
	protected void drawableStateChanged() {
		int selectedIndex = -1;
		// Clears every highlight first. Scanning downwards means the lowest pressed index is the
		// one kept.
		for (int i=items.size(); --i>=0;) {
			final GroupMenuItemView item = items.get(i);
			item.setActive(false);
			selectedIndex = item.isPressed()?i:selectedIndex;
		}
		switch (DataManager.getCurrentTab()) {
			case FAVORITES:
				// Favorites highlight is restored only when the rows still match the group count.
				// It uses the clicked index if there is one, otherwise the model's selected group.
				if (selectedIndex==-1 && items.size()==DataManager.getFavorites().getGroupCount() && !items.isEmpty()) {
					int selected;
					if (this.selectedIndex!=-1) {
						selected = this.selectedIndex;
					} else {
						selected = DataManager.getFavorites().getSelectedGroupIndex();
					}
					if (selected!=-1) {
						items.get(selected).setActive(true);
					}
				}
				break;
				
			case CONTACTS:
				if (selectedIndex==-1 && !items.isEmpty()) {
					if (this.selectedIndex!=-1) {
						selectedIndex = this.selectedIndex;
					} else {
						// When no view type matches, the loop ends at viewTypes.length (3), which
						// the range check below rejects, so no row is highlighted.
						for (selectedIndex=0; selectedIndex<viewTypes.length; selectedIndex++) {
							if (viewTypes[selectedIndex]==DataManager.getContacts().getViewType()) {
								break;
							}
						}
					}
					if (selectedIndex>=0 && selectedIndex<items.size()) {
						items.get(selectedIndex).setActive(true);
					}
				}
				break;
		}
		super.drawableStateChanged();
	}
	
	@Override
	protected void onAttachedToWindow() {
		ActivityEvents.register(this);
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View view) {
		final int index = items.indexOf(view);
		if (index!=-1) {
			if (Settings.isVibrationEnabled(Vibration.GROUP_SELECT)) {
				performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}
			// Stored before posting so MenuHandler reads this index when the message is handled
			// later on the handler's thread.
			this.selectedIndex = index;
			handler.sendEmptyMessage(1);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		ActivityEvents.unregister(this);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int mode = MeasureSpec.getMode(widthMeasureSpec);
		// Width is the smaller of four default-icon widths and 80% of the offered width, keeping
		// the parent's mode: 150px icons and 1000px offered give min(600, 800) = 600. Multiplying
		// before dividing keeps the fraction in integer maths.
		super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(ResourcesManager.getImageWidth(2130837838)*4,
				MeasureSpec.getSize(widthMeasureSpec)*8/10), mode),
				heightMeasureSpec);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only GONE and VISIBLE are passed on to the rows; INVISIBLE leaves their visibility
		// unchanged.
		if (visibility==GONE) {
			for (int i=0,size=getChildCount();i<size;i++) {
				getChildAt(i).setVisibility(GONE);
			}
			
		} else if (visibility==VISIBLE) {
			for (int i=0,size=getChildCount();i<size;i++) {
				getChildAt(i).setVisibility(VISIBLE);
			}
			
		}
	}
	
}
