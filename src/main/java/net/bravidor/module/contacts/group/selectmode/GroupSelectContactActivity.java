package net.bravidor.module.contacts.group.selectmode;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.base.BasePresenter;

/**
 * Screen for picking contacts to add to one group, started with the extra groupId (the group's
 * row id, 0 when missing). For now it only reads the id; the selection list comes later.
 */
public class GroupSelectContactActivity extends BaseActivity<BasePresenter> {
    private long groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.group_select_contact_layout;
    }

    @Override
    protected void init() {
        groupId = getIntent().getLongExtra("groupId", 0);
    }
}
