package net.bravidor.module.contacts.contact.detail;

import android.content.Intent;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;

/**
 * Contact detail and call-history screen. It is started with the extras contactId (-1 for a number
 * that belongs to no contact), showHistory (open on the call history) and phone (the number to
 * show calls for when there is no contact). For now it only reads them; the screen itself is
 * built on ContactDetailPresenter later.
 */
public class ContactDetailActivity extends BaseActivity<ContactDetailPresenter> {
    private long contactId;
    private boolean showHistory;
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.contact_detail_layout;
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        contactId = intent.getLongExtra("contactId", -1);
        showHistory = intent.getBooleanExtra("showHistory", false);
        phone = intent.getStringExtra("phone");
    }
}
