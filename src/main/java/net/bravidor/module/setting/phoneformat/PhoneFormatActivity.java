/*
 * Shows the phone number formats the presenter supplies, numbering rows from 1, and passes a
 * tapped row's raw format and its index to the presenter's edit dialog. init creates the presenter
 * and starts it; onReady sets up the title, backgrounds and list and then asks for the formats;
 * showFormats fills the list. onReady must run before showFormats, because showFormats writes into
 * the ListView that onReady looks up.
 */
package net.bravidor.module.setting.phoneformat;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.utils.TitleBarHelper;

/**
 * Lists the phone number formats as numbered entries; tapping one opens the presenter's edit
 * dialog for that entry.
 */
public class PhoneFormatActivity extends BaseActivity<PhoneFormatPresenter> implements PhoneFormatPresenter.PhoneFormatView {

    private ListView list;
    /**
     * The presenter's last list, kept without numbers so that a tap passes the format itself and
     * not its "1. " label; null until showFormats runs.
     */
    private ArrayList<String> formats;

    @Override
    protected void init() {
        presenter = new PhoneFormatPresenter(this, this);
        presenter.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.phone_format_layout;
    }

    @Override
    public void onReady() {
        TitleBarHelper.setTitle(this, R.string.prefs_screen_phone_number_formats);
        findViewById(R.id.title_layout).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        contentView.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.main_bg_s5));
        list = (ListView) findViewById(R.id.phone_format_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes formats directly because showFormats builds exactly one row per
                // format in the same order.
                presenter.showEditDialog(PhoneFormatActivity.this, formats.get(position), position);
            }
        });
        presenter.loadFormats();
    }

    @Override
    public void showFormats(ArrayList<String> formats) {
        // The list is kept as given, so later changes the presenter makes to it show up on the
        // next tap.
        this.formats = formats;
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < formats.size(); i++) {
            // Example: formats ["+1 ###", "###-####"] give the rows "1. +1 ###" and "2. ###-####".
            rows.add((i + 1) + ". " + formats.get(i));
        }
        // A new adapter on every call replaces all rows at once, so a reload needs no separate
        // clearing.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
