/*
 * One blocked number and its matched contact, or null when none matched.
 */
package net.bravidor.module.setting.blacklist;

import net.bravidor.calllog.Contact;

public class BlacklistEntry {
	String phoneNumber;
	Contact contact;
}
