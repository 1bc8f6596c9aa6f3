/*
 * Draws the bottom panel button. Its content depends on the app State and on the contacts,
 * favorites and phonepad modes stored by setViewState. onDraw layers the panel background, a
 * pressed or normal button background, then a text label or an IconPanel icon chosen for the
 * state. Action mode and the details page are read from DataManager at draw time. A bool resource
 * places the panel background either under or over the button. Nothing is drawn until a State is
 * set.
 */
package net.bravidor.view.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.bravidor.R;
import net.bravidor.data.DataContacts;
import net.bravidor.data.DataFavorites;
import net.bravidor.data.DataHelper;
import net.bravidor.data.DataHelper.IconPanel;
import net.bravidor.data.DataManager;
import net.bravidor.data.DataManager.Details.Page;
import net.bravidor.data.DataManager.State;
import net.bravidor.data.DataPhonepad.ViewType;
import net.bravidor.data.Skin.Font;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents.ActivityListener;
import net.bravidor.engine.ActivityEvents.ActivityListener.AppEvent;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

public class PanelView extends View implements ActivityListener {
	///////////////////////////////////////////////////////////////////////////
	// Static methods
	///////////////////////////////////////////////////////////////////////////
	static public int getViewHeight() {
		return ResourcesManager.getDrawableHeight(R.drawable.ic_panelbackground_normal);
	}

	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////
	public PanelView(Context context) {
		super(context);
		ActivityEvents.addListener(this);
		setWillNotCacheDrawing(true);
	}

	///////////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////////
	private DataContacts.Mode cont_mode;
	private DataFavorites.Mode fav_mode;
	private ViewType vt_mode;
	private String title = "";
	private State state;
	private boolean dial_expanded = false;

	///////////////////////////////////////////////////////////////////////////
	// Interface
	///////////////////////////////////////////////////////////////////////////
	public void setViewState(State state, DataContacts.Mode cont_mode, ViewType vt_mode, DataFavorites.Mode fav_mode, String title, boolean dial_expanded) {
		// Redraws only when one of the six values differs; the modes and state are compared by
		// identity.
		if (!this.title.equals(title) || this.cont_mode != cont_mode || this.vt_mode != vt_mode || this.fav_mode != fav_mode || this.state != state || this.dial_expanded != dial_expanded) {
			this.cont_mode = cont_mode;
			this.fav_mode = fav_mode;
			this.vt_mode = vt_mode;
			this.state = state;
			this.title = title;
			this.dial_expanded = dial_expanded;
			invalidate();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Overrides
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onAppEvent(AppEvent msg) {
	}

	@Override
	public void onThemeChanged(boolean partial) {
		destroyDrawingCache();
	}

	@Override
	protected void drawableStateChanged() {
		invalidate();
		super.drawableStateChanged();
	}

	@Override
	protected void onAttachedToWindow() {
		ActivityEvents.addListener(this);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		ActivityEvents.removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stays blank until setViewState supplies a State.
		if (state == null) {
			return;
		}
		IconPanel cur_p = null;
		String cur_text = null;

		// A bool resource decides whether the panel background goes below or above the button
		if (ResourcesManager.getBoolean(2131296269)) {
			DisplayUtils.drawStretchedFlags(canvas, R.drawable.ic_panelbackground_normal, 2, 0f, getHeight(), getWidth(), 0);
		}

		int panel_id;
		// An expanded dial pad uses the left-variant button background; every other case uses the
		// normal one, each with a pressed variant.
		if (state == State.PHONEPAD && dial_expanded) {
			panel_id = isPressed() ? R.drawable.ic_panelbutton_background_selector_left_pressed : R.drawable.ic_panelbutton_background_selector_left_normal;
		} else {
			panel_id = isPressed() ? R.drawable.ic_panelbutton_background_selector_normal_pressed : R.drawable.ic_panelbutton_background_selector_normal_normal;
		}

		DisplayUtils.drawStretched(canvas, panel_id, 2, 0f, getHeight(), getWidth());

		switch (state) {
		case DETAILS:
			// Action mode and the details page are read here, not stored by setViewState, so a
			// change to them needs a separate invalidate before it shows.
			if (DataManager.getActionMode().isActive()) {
				cur_text = title;
			} else {
				// The INFORMATION page shows the clean-history label; any other page shows rename.
				cur_text = ActivityEvents.getString(DataManager.getDetails().getPage() == Page.INFORMATION ? R.string.clean_history : R.string.rename);
			}
			break;
		case FAVORITES:
			// NORMAL and GROUP_EDIT show the title and SELECT shows the collapse icon. Any other
			// mode leaves both null, so only the backgrounds are drawn.
			switch (fav_mode) {
			case NORMAL:
			case GROUP_EDIT:
				cur_text = title;
				break;
			case SELECT:
				cur_p = IconPanel.COLLAPSE;
				break;
			default:
				break;
			}
			break;
		case PHONEPAD:
			if (DataManager.getActionMode().isActive()) {
				cur_text = title;
			} else {
				// A collapsed dial pad gets the expand icon. When expanded, half of a two-part
				// strip is drawn directly instead of text or an icon.
				if (!dial_expanded) {
					cur_p = IconPanel.DIALPAD_EXPAND;
				}else{
					int width = ResourcesManager.getDrawableWidth(R.drawable.ic_panesbackground_left);
					// The strip drawable stacks two halves. The source slice starts at y = height
					// when pressed, else 0. For example, an 80x120 drawable gives an 80x60 slice
					// centered at the bottom, taken from y 60 while pressed.
					int height = ResourcesManager.getDrawableHeight(R.drawable.ic_panesbackground_left) / 2;
					DisplayUtils.drawIconPart(canvas, R.drawable.ic_panesbackground_left, (getWidth() - width)/2, getHeight() - height, width, height, 0, isPressed() ? height : 0, width, height);
				}
			}
			break;
		case CONTACTS:
			switch (cont_mode) {
			case SELECT_VIEW:
				cur_p = IconPanel.COLLAPSE;
				break;
			default:
				cur_text = title;
				break;
			}
			break;
		default:
			break;
		}

		// The switch sets at most one of the two values, so this draws either text or an icon,
		// never both.
		if (cur_text != null) {
			int y = getHeight();
			int x = ResourcesManager.getDrawableWidth(R.drawable.ic_panesbuttons_background);
			// Text starts one panes-button width in from the left. Its top is the button
			// background's top plus the group title padding, so height 100, background 60 and
			// padding 8 give y = 48.
			y -= ResourcesManager.getDrawableHeight(R.drawable.ic_panelbutton_background_selector_normal_normal);
			y += ResourcesManager.getDimension(R.dimen.rows_group_title_v_padding);
			DisplayUtils.drawText(canvas, cur_text, x, y, getWidth() - x, getHeight(), 12, Font.GROUP_NAME, isPressed() ? R.color.text_pressed : R.color.text_normal);
		} else if (cur_p != null) {
			DataHelper.drawIcon(canvas, cur_p, getWidth() / 2, getHeight(), isPressed(), true);
		}

		// Same flag as the first check, so the panel background is drawn exactly once, either
		// under or over the button.
		if (!ResourcesManager.getBoolean(2131296269)) {
			DisplayUtils.drawStretched(canvas, R.drawable.ic_panelbackground_normal, 2, 0f, getHeight(), getWidth());
		}
	}
}
