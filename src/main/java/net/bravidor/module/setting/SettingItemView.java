/*
 * Builds one themed settings row and lets a caller fill and refresh it for reuse. Once inflation
 * ends, onFinishInflate finds the four child views and applies the theme colors, font sizes and
 * tinted check drawables, and every other method relies on those lookups. A caller clears the row
 * with reset(), sets the icon and texts with one of the setContent overloads, then may show the
 * check box with setChecked and dim parts with setState.
 */
package net.bravidor.module.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.bravidor.R;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.settings.FontManager;

/**
 * One settings row, the root of setting_item_layout: an icon, a title, a description and a check
 * box. SettingItemHelper.fillItem calls reset() and then fills the row for one id. The check box
 * shows only on rows that set a checked state.
 */
public class SettingItemView extends RelativeLayout {
    private ImageView icon;
    private TextView title;
    private TextView desc;
    private CheckBox checkBox;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only from this point, after inflation; until then the fields are null
        // and every public method would hit them.
        icon = (ImageView) findViewById(R.id.setting_icon);
        title = (TextView) findViewById(R.id.setting_text);
        desc = (TextView) findViewById(R.id.setting_sub_text);
        checkBox = (CheckBox) findViewById(R.id.setting_checkbox);

        // Same look as the switch row of the block list screen.
        title.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
        desc.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getTitleSize());
        desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getSubSize());
        findViewById(R.id.sep_line).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_line_s5));
        // One drawable serves both check states, and the color filter set on it tints whichever
        // image is showing; SRC_IN keeps each image's shape while replacing its colors with the
        // theme color.
        StateListDrawable checks = new StateListDrawable();
        checks.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(R.drawable.checked_box));
        checks.addState(new int[]{-android.R.attr.state_checked}, getResources().getDrawable(R.drawable.unchecked_box));
        checks.setColorFilter(ThemeManager.getThemeColor(R.color.main_color_normal2), PorterDuff.Mode.SRC_IN);
        checkBox.setButtonDrawable(checks);
    }

    /**
     * Back to an enabled row with no icon, no texts and no check box.
     */
    public void reset() {
        icon.setImageDrawable(null);
        icon.setVisibility(GONE);
        title.setText("");
        desc.setText("");
        desc.setVisibility(GONE);
        checkBox.setChecked(false);
        checkBox.setVisibility(GONE);
        // Undoes any dimming left by the id this row showed before, so a row filled again starts
        // enabled.
        setState(true, true);
    }

    /**
     * An icon id of -1 (or 0) shows no icon; a null or empty description hides that line.
     */
    public void setContent(int iconRes, String title, String desc) {
        // Only positive ids are used as resources; the image is also cleared so an earlier icon
        // does not linger behind the hidden view.
        if (iconRes > 0) {
            icon.setImageDrawable(ThemeManager.getThemeDrawable(iconRes));
            icon.setVisibility(VISIBLE);
        } else {
            icon.setImageDrawable(null);
            icon.setVisibility(GONE);
        }
        setTexts(title, desc);
    }

    /**
     * For the SIM rows, whose icon is the SIM's own bitmap.
     */
    public void setContent(Bitmap iconBitmap, String title, String desc) {
        icon.setImageBitmap(iconBitmap);
        // A SIM with no bitmap gets a hidden icon rather than an empty gap.
        icon.setVisibility(iconBitmap != null ? VISIBLE : GONE);
        setTexts(title, desc);
    }

    private void setTexts(String title, String desc) {
        this.title.setText(title);
        this.desc.setText(desc);
        // Hiding the empty line lets the title stand alone in the row; TextUtils.isEmpty is true
        // for both null and "".
        this.desc.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
    }

    /**
     * Shows the check box with this state. It does not call the toggle action.
     */
    public void setChecked(boolean checked) {
        // Calling this is what makes the check box appear; reset() hides it again.
        checkBox.setVisibility(VISIBLE);
        checkBox.setChecked(checked);
    }

    /**
     * enabled: the row itself (texts, icon and its click); checkEnabled: its check box, which can
     * stay usable while the row is off (for example a switch that turns the row's feature on).
     */
    public void setState(boolean enabled, boolean checkEnabled) {
        setEnabled(enabled);
        title.setEnabled(enabled);
        desc.setEnabled(enabled);
        // Dimming to 40% opacity marks the row as off, while the check box keeps its look and its
        // own enabled flag from checkEnabled.
        icon.setAlpha(enabled ? 1f : 0.4f);
        title.setAlpha(enabled ? 1f : 0.4f);
        desc.setAlpha(enabled ? 1f : 0.4f);
        checkBox.setEnabled(checkEnabled);
    }
}
