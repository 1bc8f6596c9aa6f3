/*
 * Screen for the number-mask list, set up in two steps: init() creates the presenter and starts
 * it, and onReady() themes the screen, attaches the adapter and asks the presenter for the masks.
 * The SIM picker's results come back through onActivityResult and go to the presenter, which saves
 * them and refreshes the list through showMasks.
 */
package net.bravidor.module.setting.dualsim.phone_mask;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.utils.TitleBarHelper;

/**
 * Lists the number masks with their SIMs, plus a leading row for adding a new one. Request code 2
 * brings the SIM picked for the mask being edited.
 */
public class PhoneMaskActivity extends BaseActivity<PhoneMaskPresenter> implements PhoneMaskPresenter.PhoneMaskView {

    RecyclerView mlist;
    PhoneMaskAdapter adapter;

    @Override
    protected void init() {
        presenter = new PhoneMaskPresenter(this, this);
        presenter.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.phone_mask_layout;
    }

    @Override
    public void onReady() {
        TitleBarHelper.setTitle(this, R.string.prefs_dual_sim_masks);
        findViewById(R.id.title_layout).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        contentView.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.main_bg_s5));

        mlist = (RecyclerView) findViewById(R.id.mask_list);
        mlist.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PhoneMaskAdapter(this, presenter);
        mlist.setAdapter(adapter);
        // Loaded last, because showMasks hands the list to the adapter created just above.
        presenter.loadMasks();
    }

    @Override
    public void showMasks(ArrayList<Pair<SimSlot, String>> masks) {
        adapter.setMasks(masks);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 matches the request made in PhoneMaskPresenter.pickSim; a result without data
        // stores nothing and leaves the pending mask as it was.
        if (requestCode == 2 && data != null) {
            // The "sim" extra is a SimSlot ordinal; when it is absent, 0 selects the first slot.
            presenter.assignSim(SimSlot.values()[data.getIntExtra("sim", 0)]);
        }
    }
}
