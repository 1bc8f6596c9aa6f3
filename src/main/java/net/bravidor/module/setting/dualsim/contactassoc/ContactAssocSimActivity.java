/*
 * Hosts the screen that lists phone numbers tied to a SIM slot and lets the user add, change or
 * remove them. The presenter loads the associations and calls showAssociations, which hands them
 * to the adapter. Pickers started by the adapter and the presenter return to onActivityResult.
 * Request code 1 is the contact picker, whose URI goes to presenter.onContactPicked. Request code
 * 2 is the SIM picker, whose "sim" index goes to presenter.assignSim.
 */
package net.bravidor.module.setting.dualsim.contactassoc;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import butterknife.BindView;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.contacts.contact.library.SectionDecoration;
import net.bravidor.utils.TitleBarHelper;

public class ContactAssocSimActivity extends BaseActivity<ContactAssocSimPresenter> implements ContactAssocSimPresenter.ContactAssocSimView {

    private SectionDecoration itemDecoration;

    @BindView(R.id.assoc_list)
    RecyclerView mlist;
    @BindView(R.id.title_layout)
    View title_layout;
    /**
     * Created in onReady; showAssociations depends on it.
     */
    ContactAssocSimAdapter adapter;

    @Override
    protected void init() {
        presenter = new ContactAssocSimPresenter(this, this);
        presenter.init();

    }

    @Override
    public void showAssociations(ArrayList<Pair<SimSlot, String>> assocList) {
        adapter.setAssociations(assocList);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contact_assoc_sim_layout;
    }

    @Override
    public void onReady() {
        TitleBarHelper.setTitle(this, R.string.prefs_dual_sim_contacts);
        title_layout.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        contentView.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.main_bg_s5));

        mlist.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactAssocSimAdapter(this, presenter);
        // The decoration reads section headers from this same adapter, so both must share the
        // instance.
        itemDecoration = new SectionDecoration(adapter);
        mlist.addItemDecoration(itemDecoration);
        mlist.setAdapter(adapter);
        // Loading comes last, after the adapter is attached, so the first result has somewhere to
        // go.
        presenter.loadAssociations();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data matters here; a null intent or URI leaves everything
        // unchanged.
        if (requestCode == 1) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    presenter.onContactPicked(this, uri);
                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                // A missing "sim" extra defaults to 0, which is the first SimSlot value.
                int sim = data.getIntExtra("sim", 0);
                SimSlot slot = SimSlot.values()[sim];
                presenter.assignSim(this, slot);
            }
        }
    }



}
