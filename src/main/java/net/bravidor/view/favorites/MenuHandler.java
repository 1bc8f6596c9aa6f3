/*
 * Applies a popup menu selection after a click: on message 1 it reads the layout's selectedIndex
 * and applies it according to the current tab.
 */
package net.bravidor.view.favorites;

import android.os.Handler;
import android.os.Message;

import net.bravidor.data.DataFavorites.Mode;
import net.bravidor.data.DataManager;

class MenuHandler extends Handler {
	
	final PopupMenuItemsLayout layout;
	
	MenuHandler(PopupMenuItemsLayout layout) {
		this.layout = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// -1 means no row was clicked. The contacts branch also bounds-checks the index
				// against the view-type table.
				if (layout.selectedIndex!=-1) {
					switch (DataManager.getCurrentTab()) {
						case CONTACTS:
							if (layout.selectedIndex<PopupMenuItemsLayout.viewTypes.length) {
								DataManager.getContacts().setViewType(PopupMenuItemsLayout.viewTypes[layout.selectedIndex], true);
							}
							break;
							
						case FAVORITES:
							DataManager.getFavorites().selectGroup(layout.selectedIndex);
							// The favorites mode is switched back to NORMAL once a group has been
							// chosen.
							DataManager.getFavorites().setMode(Mode.NORMAL, true);
							break;
					}
				}
				break;
		}
	}	
}
