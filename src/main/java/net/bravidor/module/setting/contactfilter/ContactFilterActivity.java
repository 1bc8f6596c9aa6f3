/*
 * Lets the user choose which contact accounts the lists show, and saves the choice on every tap.
 * Accounts are read once into the accounts field, and their display names fill a multiple-choice
 * list in the same order, so a list position is also an index into accounts. Each click rebuilds
 * the whole left-out set from the checked positions and stores it through ContactData.
 */
package net.bravidor.module.setting.contactfilter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.engine.AccountInfo;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.utils.TitleBarHelper;

/**
 * The contact filter: one checked row per account whose contacts the lists show. The list that
 * ContactData stores as its visible accounts names the accounts left out
 * (ContactData.collectVisibleContacts shows every other account), so an unchecked row goes there.
 */
public class ContactFilterActivity extends AppCompatActivity {

    private final ArrayList<AccountInfo> accounts = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeManager.isDarkTheme() ? R.style.BraviDorThemeDarkNoTitle : R.style.BraviDorThemeLightNoTitle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_filter_layout);
        TitleBarHelper.setTitle(this, R.string.contacts_option_contacts_filter);

        accounts.addAll(ContactData.getAccountTypes());
        ArrayList<String> names = new ArrayList<>();
        for (AccountInfo account : accounts) {
            names.add(ContactData.getAccountDisplayName(account));
        }
        list = (ListView) findViewById(R.id.contact_filter_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < accounts.size(); i++) {
            // A row starts checked when its account is absent from the stored list: with accounts
            // A, B, C and B stored, A and C start checked.
            list.setItemChecked(i, !ContactData.getVisibleAccounts().contains(accounts.get(i)));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already toggled the tapped row; positions that were never checked
                // read as false and so count as left out.
                SparseBooleanArray checked = list.getCheckedItemPositions();
                ArrayList<AccountInfo> leftOut = new ArrayList<>();
                for (int i = 0; i < accounts.size(); i++) {
                    if (!checked.get(i)) {
                        leftOut.add(accounts.get(i));
                    }
                }
                // The full set is written each time, so unchecking every row stores all accounts
                // and checking every row stores an empty list.
                ContactData.setVisibleAccounts(leftOut);
            }
        });
    }
}
