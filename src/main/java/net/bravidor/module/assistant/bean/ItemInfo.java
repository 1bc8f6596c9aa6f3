/*
 * Plain holder for one item's type, numeric id, url and title.
 */
package net.bravidor.module.assistant.bean;

public class ItemInfo {

	public int type;
	
	public int itemId;
	
	public String url;
	
	public String title;
}
