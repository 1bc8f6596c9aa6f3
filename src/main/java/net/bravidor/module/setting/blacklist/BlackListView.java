/*
 * Callback the presenter uses to hand the view the current blocked entries.
 */
package net.bravidor.module.setting.blacklist;

import java.util.ArrayList;

import net.bravidor.base.IView;

public interface BlackListView extends IView{
    void showBlackList(ArrayList<BlacklistEntry> entries) ;
}
