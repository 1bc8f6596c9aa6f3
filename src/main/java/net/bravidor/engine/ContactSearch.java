package net.bravidor.engine;

import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;
import android.util.Pair;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.ContactGroup;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.DataSorter;
import net.bravidor.utils.PinyinHelper;
import net.bravidor.utils.TimeUtils;

public final class ContactSearch {
	
	/**
	 * Letters for each keypad key, indexed 0 to 9 for the digit keys, 10 for '*' and 11 for '#',
	 * as keyMatches reads them. Only setKeypadLetters fills it, so every slot is null until
	 * setSearchConfigWithKeypad runs, and keyMatches then returns false.
	 */
	private static final String[] keypadLetters = new String[12];
	/**
	 * Concatenation of all twelve key strings. isSearchChar treats any character in it as part of
	 * a word, so it must be set before any keypad (primary) match.
	 */
	private static String keypadChars;
	/**
	 * Characters that split words in text (secondary) search. initSeparators builds it once, and
	 * only setSearchConfig calls that, so isSeparatorOrEqual needs setSearchConfig to have run.
	 */
	private static String separatorChars;
	
	/**
	 * Number formatting templates that applyPrefix tries in order. Either config setter replaces
	 * the whole list.
	 */
	private static final ArrayList<String> prefixes = new ArrayList<String>();
	/**
	 * Fields searched for keypad input. The TreeSet uses the enum's natural order, so iteration
	 * follows the SearchField declaration order, not byFieldType.
	 */
	private static final TreeSet<SearchField> primaryFields = new TreeSet<SearchField>();
	/**
	 * Fields searched for free-text input, set by setSearchConfig and iterated in the same
	 * declaration order.
	 */
	private static final TreeSet<SearchField> secondaryFields = new TreeSet<SearchField>();
	/**
	 * Minimum count of identical trailing characters for two numbers written differently to count
	 * as the same number in findPhoneMatch and isPrefixMatch.
	 */
	private static int minMatchLength = 7;
	/**
	 * Minimum number length that the primary phone branch of matchFieldValue uses to limit how
	 * late in a number a match may start.
	 */
	private static int minDigitsForMatch = 2;
	
	/**
	 * Name format used to build the searched name, and to decide whether the separate nickname
	 * field is skipped.
	 */
	private static Contact.NameFormat nameDisplayOrder = Contact.NameFormat.DEFAULT_NAME;
	/**
	 * Name format whose name key orders matches in byDisplayName.
	 */
	private static Contact.NameFormat sortNameOrder = Contact.NameFormat.DEFAULT_NAME;
	/**
	 * When true, keyMatches also accepts Hangul syllables in the code-point ranges tied to some
	 * digit keys, and isSearchChar counts the whole syllable block as word characters.
	 */
	private static boolean koreanSearch;
	/**
	 * For the keypad matcher: when true, attempts start only at word starts; when false, an
	 * attempt starts at every character.
	 */
	private static boolean matchWordStarts = true;
	/**
	 * For the keypad matcher: lets the typed digits be split across several words. The setter
	 * forces it false unless matchWordStarts is true.
	 */
	private static boolean allowSplitMatch = false;
	/**
	 * Side result of the NAME branch in matchFieldValue. matchField reads it through
	 * isLastMatchAtStart right after the call, and any match made in between overwrites it.
	 */
	private static boolean lastMatchAtStart;
	
	/**
	 * Text-search counterparts of matchWordStarts and allowSplitMatch. setSearchConfig sets them
	 * and matchFromPositionReverse reads them.
	 */
	private static boolean matchWordStartsDefault = true;
	private static boolean allowSplitMatchDefault = false;
	/**
	 * Shared collator returned by getCollator. The static block fixes its settings once.
	 */
	private static Collator collator = Collator.getInstance();
	static {
		// Tertiary strength keeps case and accent differences significant. Canonical decomposition
		// lets precomposed and decomposed forms of the same character compare equal.
		collator.setStrength(Collator.TERTIARY);
		collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
	}
	
	/**
	 * Fields a search may cover. The field sets iterate in this declaration order, and matchField
	 * passes OTHER to matchFieldValue to pick its generic text branch.
	 */
	public enum SearchField {
		NAME, ORGANIZATION, PHONE, EMAIL, IM, WEB, ADDRESS, 
		NOTE, NICKNAME, OTHER
	}
	
	/**
	 * One contact's hit in one kind of data. A lower sortKey means a better match, because the
	 * comparators below sort ascending on it.
	 */
	public static class SearchMatch {
		Contact contact;
		Contact.DataKind fieldType;
		/**
		 * Matched character ranges per entry, parallel to positions: positionsList[k] holds the
		 * flat start/end pairs for entry positions[k].
		 */
		int[][] positionsList;
		/**
		 * Entry indexes of the matched data, with -1 when the match is on the contact's displayed
		 * name.
		 */
		int[] positions;
		/**
		 * Preference by data kind, from 1 for NAME up to 9 for NOTE. Kinds the switch does not
		 * list keep 0.
		 */
		int typeRank;
		int sortKey;
		
		/**
		 * Treats the match as not at a word start. That sets the 1<<18 bit and ranks it after an
		 * otherwise equal match at a word start.
		 */
		public SearchMatch(Contact contact, Contact.DataKind fieldType, int columnIndex, int[] positions) {
			this(contact, fieldType, columnIndex, positions, false);
		}
		
		/**
		 * positions must be a non-null range array with at least one start/end pair, as
		 * MatchRanges.toArray returns after a successful match.
		 */
		public SearchMatch(Contact contact, Contact.DataKind fieldType, int columnIndex, int[] positions, boolean atBeginning) {
			this.contact = contact;
			this.fieldType = fieldType;
			this.positions = new int[]{columnIndex};
			this.positionsList = new int[][]{positions};
			switch (fieldType) {
			case NAME:
				this.typeRank = 1;
				break;
			case NICKNAME:
				this.typeRank = 2;
				break;
			case ORGANIZATION:
				this.typeRank = 3;
				break;
			case PHONE:
				this.typeRank = 4;
				break;
			case EMAIL:
				this.typeRank = 5;
				break;
			case IM:
				this.typeRank = 6;
				break;
			case WEB:
				this.typeRank = 7;
				break;
			case ADDRESS:
				this.typeRank = 8;
				break;
			case NOTE:
				this.typeRank = 9;
				break;
			}
			
			// Packs the key so comparison goes, in priority order: the count of range ints (2 per
			// range) from bit 19, the not-at-start flag at bit 18, the start offset from bit 8,
			// and the span length, capped at 127, in the low bits. Example: one range [3,7] not at
			// start gives (2<<19)+(1<<18)+(3<<8)+4 = 1311492.
			this.sortKey = (positions.length << 19);
			if (!atBeginning) {
				this.sortKey += (1<<18);
			}
			// With two or more ranges only the first two are read. The start is the smaller start
			// and the span reaches to the larger end, so ranges [0,1] and [5,6] give start 0 and
			// span 6.
			if (positions.length > 2) {
				sortKey += (Math.min(positions[0], positions[2]) << 8);
				sortKey += Math.min(127, Math.max(positions[1], positions[3]) - Math.min(positions[0], positions[2]));
			} else {
				sortKey += (positions[0] << 8);
				sortKey += Math.min(127, positions[1] - positions[0]);
			}
		}
		
		/**
		 * Adds another matching entry of the same kind to this match. Both arrays grow by one on
		 * each call, and the key keeps the smallest of all the entries' keys, so a contact is
		 * ranked by its best entry.
		 */
		private void addPositions(int columnIndex, int[] positions, boolean atBeginning) {
			int length = this.positions.length;
			int[] newPositions = new int[length + 1];
			int[][] newPositionsList = new int[length + 1][];
			
			System.arraycopy(this.positions, 0, newPositions, 0, length);
			System.arraycopy(this.positionsList, 0, newPositionsList, 0, length);
			
			this.positions = newPositions;
			this.positionsList = newPositionsList;
			
			this.positions[length] = columnIndex;
			this.positionsList[length] = positions;
			
			// Same packing as in the constructor, applied to the new entry's ranges.
			int newKey = (positions.length << 19);
			if (!atBeginning) {
				newKey += (1<<18);
			}
			if (positions.length > 2) {
				newKey += (Math.min(positions[0], positions[2]) << 8);
				newKey += Math.min(127, Math.max(positions[1], positions[3]) - Math.min(positions[0], positions[2]));
			} else {
				newKey += (positions[0] << 8);
				newKey += Math.min(127, positions[1] - positions[0]);
			}
			this.sortKey = Math.min(this.sortKey, newKey);
		}
		
		public int getSortKey() {
			return sortKey;
		}
		
		/**
		 * Ranges for the index-th recorded entry, in the order the entries were added.
		 */
		public int[] getPositionsAt(int index) {
			return positionsList[index];
		}
		
		/**
		 * Key for grouping results. Name and nickname matches (and unranked kinds) get 1,
		 * organization gets 2 and the rest get 3. That value is shifted to bit 18 and added to the
		 * range count and not-at-start flag taken from sortKey. Example: a single-range name match
		 * at a word start gives (1<<18)+4.
		 */
		public int getGroupKey() {
			int refField;
			if (typeRank < 3) {
				refField = 1;
			} else if (typeRank == 3) {
				refField = 2;
			} else {
				refField = 3;
			}
			return (refField << 18) + (sortKey>>18);
		}
		
		public Contact.DataKind getFieldType() {
			return fieldType;
		}
		
		public Contact getContact() {
			return contact;
		}
		
		public int[] getPositions() {
			return positions;
		}
	}
	
	/**
	 * Flat list of half-open [start,end) character ranges stored as consecutive ints. rangeCount
	 * counts ints, not ranges. The backing array is allocated once with 32 ints, so it holds 16
	 * ranges.
	 */
	public static class MatchRanges {
		public int rangeCount;
		public int[] ranges;
		
		/**
		 * Appends one range. The array is created on the first call and never grows.
		 */
		public void addRange(int start, int end) {
			if (ranges == null) {
				ranges = new int[32];
			}
			ranges[rangeCount++] = start;
			ranges[rangeCount++] = end;
		}
		
		/**
		 * True when position lies in any recorded range. The matchers use this so a split match
		 * does not claim one word twice.
		 */
		public boolean containsPosition(int position) {
			for (int i = 0; i < rangeCount; i += 2) {
				if (position >= ranges[i] && position < ranges[i+1]) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Copies only the used ints, so the instance can be cleared and reused while earlier
		 * results keep their own arrays. Returns null when there are no ranges.
		 */
		public int[] toArray() {
			int[] result;
			if (rangeCount == 0) {
				result = null;
			} else {
				result = new int[rangeCount];
				System.arraycopy(ranges, 0, result, 0, rangeCount);
			}
			return result;
		}
		
		/**
		 * Drops the last pair. It undoes a tentative range when a recursive split attempt fails,
		 * so at least one range must exist.
		 */
		public void removeLastRange() {
			rangeCount -= 2;
		}

		/**
		 * Forgets the ranges but keeps the array for reuse.
		 */
		public void clearRanges() {
			rangeCount = 0;
		}
	}
	
	/**
	 * Scans every contact in ContactData, from last to first, for a phone entry matching callerId.
	 * Returns the contact with that entry's index, or null when none matches.
	 */
	public static Pair<Contact, Integer> findBestPhoneContact(String callerId) {
		int matchLen = 0;
		Integer bestPos = 0;
		Integer simSlot = null;
		Contact contact = null;
		Contact.ContactEntry entry = null;
		List<Contact> contactsList = ContactData.getContactsList();
		for (int i = contactsList.size() - 1; i >= 0; --i) {
			Contact iContact = contactsList.get(i);
			Pair<Integer, Integer> match = findPhoneMatch(iContact, callerId);
			if (match != null) {
				Contact.ContactEntry entry2 = iContact.getEntryAt(Contact.DataKind.PHONE, match.first);
				if (entry == null) {
					contact = iContact;
					entry = entry2;
					bestPos = match.first;
					matchLen = match.second;
				} else {
					// The current best's slot is fetched only once a second hit appears, and is
					// then updated on each replacement.
					if (simSlot == null) {
						simSlot = entry.getSimSlot();
					}
					int slot = entry2.getSimSlot();
					// A candidate wins when its slot is higher; on an equal slot, when its match
					// is longer; on equal length, when it is primary, or when neither is primary
					// and its index is 0 or lower than the best index. Example: same slot, 10
					// matched characters each, best at entry 2 and candidate at entry 1: the
					// candidate wins.
					if (slot > simSlot || (slot == simSlot && (
						match.second > matchLen || (match.second == matchLen && (
							entry2.isPrimary() || (!entry.isPrimary() && (
								match.first == 0 || match.first < bestPos)
							))
						))
					)) {
						contact = iContact;
						entry = entry2;
						simSlot = slot;
						bestPos = match.first;
						matchLen = match.second;
					}
				}
			}
		}
		if (contact != null) {
			return Pair.create(contact, bestPos);
		}
		return null;
	}

	/**
	 * Finds the phone entry of iContact that matches callerId and returns its index with the count
	 * of matched characters, or null. Identical strings return at once; otherwise the match length
	 * is the count of identical trailing characters, and only counts of at least minMatchLength
	 * are kept.
	 */
	public static Pair<Integer, Integer> findPhoneMatch(Contact iContact, String callerId) {
		List<Contact.ContactEntry> phones = iContact.getEntries(Contact.DataKind.PHONE);
		if (callerId == null || callerId.length() == 0 || phones == null) {
			return null;
		} else {
			// Starts at minMatchLength so that the returned length is defined; it is overwritten
			// whenever an entry qualifies.
			int bestMatchLen = minMatchLength;
			int bestEntryIndex = -1;
			// Entries are scanned from the last index down. Among entries with qualifying
			// suffixes, the one with the lowest index is written last and is returned, whatever
			// its length.
			for (int i = phones.size() - 1; i >= 0; --i) {
				Contact.ContactEntry entry = phones.get(i);
				String phoneNumber = entry.getValue();
				if (phoneNumber != null) {
					if (phoneNumber.equals(callerId)) {
						return Pair.create(i, phoneNumber.length());
					}
					int len = Math. min(callerId. length(), phoneNumber. length());
					int l1 = callerId.length();
					int l2 = phoneNumber.length();
					int j = 0;
					// Walks both strings backwards from their ends. On the first mismatch l1 and
					// l2 are still decremented once, so the test below sees equal l1 and l2 with j
					// == len only when both strings have equal length and all characters agree.
					while (j < len && (callerId.charAt(--l1) == phoneNumber.charAt(--l2))) {
						++j;
					}
					if (l1 == l2 && j == len) {
						return Pair.create(i, j);
					} else {
						// A suffix match is accepted unless both numbers start with '+'. Example:
						// caller +4915112345678 and stored 015112345678 share 11 trailing
						// characters and start differently, so with minMatchLength 7 they give
						// (index, 11).
						if (j >= minMatchLength && (
							phoneNumber.charAt(0) != callerId.charAt(0) ||
							phoneNumber.charAt(0) != '+')
						) {
							bestMatchLen = j;
							bestEntryIndex = i;
						}
					}
				}
			}
			return bestEntryIndex == -1 ? null : Pair.create(bestEntryIndex, bestMatchLen);
		}
	}

	/**
	 * Keeps only dialable characters, but returns the input unchanged as soon as it sees an '@',
	 * so addresses pass through whole. The builder is created at the first character to drop and
	 * seeded with everything before it, so input with nothing to drop is returned as the same
	 * object. Example: '+1 (555) 010' becomes '+1555010'.
	 */
	public static String stripNonDialChars(String strToStrip) {
		if (strToStrip == null) {
			return null;
		} else {
			final String dial_chars = "+1234567890*#PpWw,;";
			StringBuilder sb = null;
			int length = strToStrip. length();
			for (int i = 0; i < length; i++) {
				final char c = strToStrip.charAt(i);
				if (dial_chars. indexOf(c) != -1) {
					if (sb != null) {
						sb.insert(sb.length(), c);
					}
				} else {
					if (c == '@') {
						return strToStrip;
					}
					if (sb == null) {
						sb = new StringBuilder(strToStrip.substring(0, i));
					}
				}
			}
			return sb == null ? strToStrip :  sb.toString();
		}
	}
	
	public static String applyPrefix(String number, String altDefaultPrefix) {
		return applyPrefix(number, false, altDefaultPrefix);
	}
	
	/**
	 * Formats number with the first template in prefixes that fits. Skipping the template's
	 * formatting characters (any character outside the dial set), each remaining template
	 * character must equal the number's character, or be '#' with a digit in the number, until the
	 * number runs out. Only templates at least as long as the number are tried. With no fit it
	 * returns altDefaultPrefix if given, otherwise the number unchanged.
	 */
	public static String applyPrefix(String number, boolean forEdit, String altDefaultPrefix) {
		assert number != null;
		// Empty input, no templates, or a value containing '@' is returned as given.
		if (number.length() == 0 || prefixes == null || prefixes.isEmpty() || isEmailLike(number)) {
			return number;
		}
		// In edit mode a complete fit (the whole template used) takes priority. The partial-fit
		// rule below applies only when the complete-fit pass leaves the number unchanged.
		if (forEdit) {
			String stripped = applyPrefix(number, false, null);
			if (!number.equals(stripped)) {
				return stripped;
			}
		}
		boolean matched = false;
		final StringBuilder result = new StringBuilder(number);
		for (final String prefix : prefixes) {
			if (prefix.length() < number.length()) {
				continue;
			}
			final StringBuilder formatted = new StringBuilder();
			int i = 0;
			int j = 0;
			inner:
			while (true) {
				if (i >= number.length() || j >= prefix.length()) {
					matched = true;
					break inner;
				}
				char c2 = prefix.charAt(j);
				// copy the template's formatting characters as they are
				while (j < prefix.length() && "+1234567890*#PpWw,;".indexOf(c2) == -1 &&  c2 != '#') {
					formatted.append(c2);
					if (++j < prefix.length()) {
						c2 = prefix.charAt(j);
					}
				}
				// The template ran out while its formatting was being copied, so the number has
				// more characters than the template has slots.
				if (j == prefix.length()) {
					matched = false;
					break inner;
				}
				c2 = prefix.charAt(j);
				final char c1 = number.charAt(i);
				// Literal dial characters in the template, such as '+' or a fixed digit, must
				// appear in the number unchanged.
				if (c1 == c2) {
					formatted.append(c1);
				} else if (c2 == '#') {
					if (c1 >= '0' && c1 <= '9') {
						formatted.append(c1);
					} else {
						matched = false;
						break inner;
					}
				} else {
					matched = false;
					break inner;
				}
				++i;
				++j;
			}
			// A fit requires every character of the number to have been placed.
			if (i != number.length() || matched == false) {
				continue;
			}
			// Collects the formatting characters that directly follow the last filled slot.
			StringBuilder sb = new StringBuilder();
			int end = j;
			while (end < prefix.length()) {
				char c2 = prefix.charAt(end);
				if ("+1234567890*#PpWw,;".indexOf(c2) != -1 || c2 == '#') {
					break;
				}
                ++end;
				sb.append(c2);
			}
			// The template is fully used: the number filled every slot, so the result also gets
			// the trailing formatting. Example: template '(###) ###-####' and 5551234567 give
			// '(555) 123-4567'.
			if (end >= prefix.length()) {
				result.setLength(0);
				result.append(formatted).append(sb);
				break;
			}
			// A partial fit counts only in edit mode. The result is the formatted part so far,
			// plus ')' when the template's next character is one. Example: the same template and
			// 555 give '(555)'. Outside edit mode the next template is tried.
			if (j != 0 && forEdit) {
				result.setLength(0);
				result.append(formatted);
                if (prefix.charAt(j) == ')') {
                    result.append(')');
                }
                break;
			}
			// Resets the flag so that a partial fit from the last template tried does not return
			// the unfinished builder.
			matched = false;
		}
		return matched ? result.toString() : (altDefaultPrefix == null ? number : altDefaultPrefix);
	}
	
	/**
	 * Builds the text shown for one field of a contact. Most kinds show the raw value, phones show
	 * the formatted number when origValueIfAvailable is set, events show a formatted date, and
	 * ringtone and groups show composed text. Never returns null: a null contact or a missing
	 * value gives an empty string.
	 */
	public static String getDisplayValue(Contact contact, FieldKind kind, int column, boolean origValueIfAvailable) {
		String result = null;
		if (contact == null) {
			result = "";
		} else {
			Contact.ContactEntry entry = getContactField(contact, kind, column);
			switch (kind) {
			case PHONE:
			case MESSAGE:
				if (entry != null) {
					result = entry.getValue();
					if (origValueIfAvailable) {
						// The entry must be a PhoneEntry for this cast; its formatted number then
						// replaces the raw value.
						result = ((Contact.PhoneEntry) entry).getFormattedNumber();
					}
				}
				break;
			case EMAIL:
			case NICKNAME:
			case NOTE:
			case SIP:
			case WEB:
				if (entry != null) {
					result = entry.getValue();
				}
				break;
			case ADDRESS:
				if (entry != null) {
					result = entry.getValue();
				}
				break;
			case EVENT:
				if (entry != null) {
					String val = entry.getValue();
					// parseEventDate returns the time in first (null when it could not parse) and
					// a flag in second. The flag selects the full date with age in parentheses
					// over the short date, and unparsed text is shown as stored.
					Pair<Long, Boolean> dateInfo = TimeUtils.getInstance().parseEventDate(val);
					if (dateInfo.first != null) {
						if (dateInfo.second) {
							result = TimeUtils.getInstance().formatFullDate(dateInfo.first) + " ("
									+ TimeUtils.getInstance().formatAge(dateInfo.first.longValue()) + ")";
						} else {
							result = TimeUtils.getInstance().formatShortDate(dateInfo.first);
						}
					} else {
						result = val;
					}
				}
				break;
			case IM:
				if (entry != null) {
					result = entry.getValue();
				}
				break;
			case EXTRA:
				if (entry != null) {
					result = ((Contact.ExtraEntry) entry).getAltText();
				}
				break;
			case RINGTONE:
				// Reads the contact's photo file name and uses the localized default label when
				// that name is empty.
				result = contact.getPhotoFileName();
				if (result.length() == 0) {
					result = XPhoneApp.getContext().getString(R.string.details_value_default);
				}
				break;
			case GROUPS:
				// Sorting works on a copy of the groups list. Subtitles are joined with '; ', and
				// a subtitle equal to the one just written is skipped, so duplicates collapse only
				// when sorting places them next to each other.
				List<ContactGroup> grps = new ArrayList<ContactGroup>(contact.getGroups());
				if (grps.isEmpty()) {
					result = XPhoneApp.getContext().getString(R.string.details_value_none);
				} else {
					Collections.sort(grps, DataSorter.ENTRY_ORDER);
					String last = "";
					StringBuilder sb = new StringBuilder();
					for (ContactGroup grp : grps) {
						String gm = grp.getSubtitle();
						if (!TextUtils.equals(gm, last)) {
							if (sb.length() != 0) {
								sb.append("; ");
							}
							sb.append(gm);
							last = gm;
						}
					}
					result = sb.toString();
				}
				break;

			default:
				if (entry != null) {
					result = entry.getValue();
				}
			}
			if (result == null) {
				result = "";
			}
		}
		return result;
	}

	/**
	 * Copies the twelve key strings into the shared array and joins them into keypadChars, the
	 * character set isSearchChar accepts. The argument must have 12 entries.
	 */
	private static void setKeypadLetters(String[] keypadLetters) {
		assert keypadLetters.length == 12;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ContactSearch.keypadLetters.length; i++) {
			ContactSearch.keypadLetters[i] = keypadLetters[i];
			sb.append(ContactSearch.keypadLetters[i]);
		}
		keypadChars = sb.toString();
	}
	
	/**
	 * The same dial set that stripNonDialChars keeps.
	 */
	public static boolean isDialChar(char c) {
		final String dial_chars = "+1234567890*#PpWw,;";
		return dial_chars.indexOf(c) != -1;
	}
	
	// true when c1 is not a separator, or when it equals c2
	private static boolean isSeparatorOrEqual(char c1, char c2) {
		// separatorChars must already have been built by initSeparators, which setSearchConfig
		// calls.
		return separatorChars.indexOf(c1) == -1 || c1 == c2;
	}

	/**
	 * Keypad matcher: matches the typed digits from needlePos onward against haystack words and
	 * adds ranges on success. An attempt may continue across a separator into the next word, and
	 * with splitting on it may leave digits for a later word through recursion. Example with the
	 * usual letter keys: needle 57 on 'JOHN SMITH' matches J, fails at O, records [0,1], then
	 * recursively matches 7 on S, giving [0,1] and [5,6].
	 */
	private static boolean matchFromPosition(String needle, int needlePos, String haystack,
			MatchRanges ranges, boolean splitPrimary) {
		// True while the current attempt began at a word start. Only such attempts may cross
		// separators or split.
		boolean newWordBoundary = true;
		int len = haystack.length();
		int startPos = 0;
		while (startPos < len) {
			// Moves to the next word character. If none is left, startPos reaches len and the
			// outer loop ends after this pass.
			while (!isSearchChar(haystack.charAt(startPos)) && ++startPos < len){}
			
			if (!ranges.containsPosition(startPos)) {
				int pos = needlePos;
				int lastValid = startPos;
				int nextPos;
				for (int curPos = startPos; curPos < len; curPos = nextPos) {
					if (!keyMatches(needle.charAt(pos), haystack.charAt(curPos))) {
						// The attempt ends when it fails on its first digit, when it began
						// mid-word, or when it runs inside a recursive call (splitPrimary false).
						if (pos == needlePos || !allowSplitMatch || !newWordBoundary || !splitPrimary) {
							break;
						}
						// give back matched characters one by one and retry the rest in a later word
						for (; pos > needlePos; --pos) {
							// Each pass records the matched part and tries the remaining digits
							// elsewhere. On failure it removes that range and steps lastValid back
							// to the previous word character, so this word claims one digit fewer
							// on the next pass.
							ranges.addRange(startPos, lastValid + 1);
							if (matchFromPosition(needle, pos, haystack, ranges, false)) {
								return true;
							}
							ranges.removeLastRange();
							while (--lastValid >= startPos && !isSearchChar(haystack.charAt(lastValid))){}
						}
						break;
					}
					++pos;
					// All digits are consumed; the range may include separators crossed on the
					// way.
					if (pos == needle.length()) {
						ranges.addRange(startPos, curPos+1);
						return true;
					}
					nextPos = curPos + 1;
					// The next character is a separator: an attempt that began mid-word stops
					// here, while a word-start attempt skips to the next word and continues there.
					if (nextPos < len && !isSearchChar(haystack.charAt(nextPos))) {
						if (!newWordBoundary) {
							break;
						}
						while (++nextPos < len && !isSearchChar(haystack.charAt(nextPos))){}
						// An earlier part of a split match has already claimed the next word, so
						// the remaining digits must go elsewhere. With splitting allowed, this
						// part is recorded and the rest is matched recursively; otherwise the
						// attempt ends.
						if (nextPos < len && ranges.containsPosition(nextPos)) {
							if (allowSplitMatch && splitPrimary) {
								ranges.addRange(startPos, curPos+1);
								if (!matchFromPosition(needle, pos, haystack, ranges, false)) {
									ranges.removeLastRange();
									break;
								}
								return true;
							}
							break;
						}
					}
					lastValid = curPos;
				}
			}
			// With matchWordStarts, the rest of the word is skipped so only word starts are tried.
			// Otherwise every next character is tried, and newWordBoundary records whether it is a
			// separator, which the skip at the loop top then moves past to a word start.
			if (matchWordStarts){
				while (++startPos < len && isSearchChar(haystack.charAt(startPos)));
			} else {
				++startPos;
				if (startPos < len) {
					newWordBoundary = !isSearchChar(haystack.charAt(startPos));
				}
			}
		}
		return false;
	}
	
	/**
	 * Text matcher for names with Chinese characters. The needle, with leading separators dropped
	 * and uppercased, is first matched against the pinyin initials; failing that, and when it has
	 * at least two characters, against a run of whole pinyin syllables ending in a prefix of the
	 * last one. Ranges are character indexes of haystack. Returns false when no character was
	 * converted.
	 */
	public static boolean matchAbbreviation(String needle, String haystack, MatchRanges ranges) {
		boolean matched = false;
		
		int sepIndex = 0;
		// isSeparatorOrEqual(c, 0) is false only for separators, so this loop skips leading
		// separators. When only the last character would be left after them, the method gives up.
		while (!isSeparatorOrEqual(needle.charAt(sepIndex), (char)0)) {
			if (++sepIndex >= needle.length()-1){
				return false;
			}
		}
		String asciiNeedle = sepIndex > 0 ? needle.substring(sepIndex) : needle;
		asciiNeedle = asciiNeedle.toUpperCase();
		
		String upperHaystack = haystack.toUpperCase();
		StringBuilder strippedHaystack = new StringBuilder();
		StringBuilder builder = new StringBuilder();
		// strippedHaystack gets one initial or original character per source character, and the
		// returned array holds each character's full uppercase pinyin or the character itself.
		String[] pinyinArray = splitToPinyin(upperHaystack, strippedHaystack, builder, new int[upperHaystack.length()]);
		String initials = strippedHaystack.toString();
		
		if (!initials.equals(upperHaystack)){
			// The initials string has one character per source character, so an index found here
			// is also an index into haystack.
			final int pos = initials.indexOf(asciiNeedle);
			if (pos > -1){
				ranges.addRange(pos, pos + asciiNeedle.length());
				matched = true;
			}else if (asciiNeedle.length() >= 2){
				// Example, if the pinyin helper gives ZHANG and SAN for two characters: needle
				// ZHANGS grows the buffer from ZHANG to ZHANGSAN and stops growing, since ZHANGS
				// does not start with it. ZHANGSAN starts with ZHANGS, so the range is [0,2].
				for (int i = 0; i < pinyinArray.length; i++){
					StringBuffer pinyinBuffer = new StringBuffer();
					pinyinBuffer.append(pinyinArray[i]);
					int next = 0;
					while(asciiNeedle.startsWith(pinyinBuffer.toString())){
						if (asciiNeedle.length() == pinyinBuffer.length()){
							ranges.addRange(i, i + next + 1);
							return true;
						}
						next++;
						// Running out of characters while the needle still reaches past the buffer
						// ends the whole search, not just this start index.
						if (i + next > pinyinArray.length -1){
							return false;
						}else
							pinyinBuffer.append(pinyinArray[i + next]);
					}
					if (pinyinBuffer.toString().startsWith(asciiNeedle)){
						ranges.addRange(i, i + next + 1);
						return true;
					}
				}
			}
		}
		return matched;
	}
	
	/**
	 * Searches every contact in searchList over the primary or secondary field set and fills
	 * searchMatches, which is cleared first. Returns false when the pattern is empty or the task
	 * is cancelled (checked before each contact), and true otherwise, even with no matches.
	 */
	public static boolean searchContacts(boolean primary, final String pattern,
			List<Contact> searchList,
			Set<SearchMatch> searchMatches, ThreadedTask<?> task) {
		
		searchMatches.clear();
		if (TextUtils.isEmpty(pattern)) {
			return false;
		} else {
			TreeSet<SearchField> fields = primary ? primaryFields : secondaryFields;
			MatchRanges matchRanges = new MatchRanges();
			// Works on a copy, so removing NICKNAME leaves the shared configuration intact. The
			// nickname field is skipped whenever Contact.isNicknameFormat accepts the display
			// format.
			TreeSet<SearchField> fields2use = (TreeSet<SearchField>) fields.clone();
			if (Contact.isNicknameFormat(nameDisplayOrder)) {
				fields2use.remove(SearchField.NICKNAME);
			}
			for (Contact contact : searchList) {
				if (task.isCancelled()) {
					return false;
				}
				for (SearchField field : fields2use) {
					matchField(primary, pattern, field, contact, searchMatches, matchRanges);
				}
			}
			
			// Fallback for keypad input that matched nothing while phone search is on. The pattern
			// is looked up as a caller ID by trailing characters in the full ContactData list, not
			// only in searchList. The range marks the matched tail of the stored number: 11
			// matched characters of a 14-character number give [3,14].
			if (primary && searchMatches.isEmpty() && primaryFields.contains(SearchField.PHONE)) {
				Contact contact = null;
				int colId = -1;
				Pair<Contact, Integer> result = findBestPhoneContact(pattern);
				if (result != null) {
					contact = result.first;
					colId = result.second;
				}
				if (contact != null) {
					Pair<String, Integer> matchedPhone = getMatchedPhone(contact, pattern);
					if (matchedPhone != null) {
						matchRanges.clearRanges();
						int len = matchedPhone.first.length();
						matchRanges.addRange(len - matchedPhone.second, len);
						searchMatches.add(new SearchMatch(contact, Contact.DataKind.PHONE, colId, matchRanges.toArray()));
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Same field loop for a single contact, without cancellation or the phone fallback. Returns
	 * whether any field matched.
	 */
	public static boolean searchContact(boolean primary, final String pattern,
			Contact contact, Set<SearchMatch> searchMatches) {
		
		searchMatches.clear();
		if (TextUtils.isEmpty(pattern)) {
			return false;
		} else {
			TreeSet<SearchField> fields = primary ? primaryFields : secondaryFields;
			MatchRanges matchRanges = new MatchRanges();
			TreeSet<SearchField> fields2use = (TreeSet<SearchField>) fields.clone();
			if (Contact.isNicknameFormat(nameDisplayOrder)) {
				fields2use.remove(SearchField.NICKNAME);
			}
			for (SearchField field : fields2use) {
				matchField(primary, pattern, field, contact, searchMatches, matchRanges);
			}
			return !searchMatches.isEmpty();
		}
	}
	
	/**
	 * Matches needle in one field value, resetting ranges first and leaving the hit there. PHONE
	 * values are matched as character substrings. NAME and other text go to the keypad matchers
	 * when primary and to the text matchers otherwise, and only NAME records lastMatchAtStart.
	 */
	public static boolean matchFieldValue(boolean primary, SearchField fieldType, String needle,
			String haystack, boolean skipNonDigits, MatchRanges ranges) {
		
		if (haystack.length() == 0) {
			return false;
		} else {
			// Only haystack is lowercased. The needle is used as given, so the exact character
			// comparisons made later depend on how the caller cased it.
			if (!primary && fieldType != SearchField.PHONE) {
				haystack = haystack.toLowerCase();
			}
			ranges.clearRanges();
			switch (fieldType) {
			case PHONE:
				final int needleLen = needle.length();
				if (primary) {
					// A single typed digit is not searched in numbers, while a lone '*' or '#' is.
					if (needleLen == 0 || (needleLen == 1 && needle.charAt(0) != '*' && needle.charAt(0) != '#')) {
						return false;
					}
					final int haystackLen = haystack.length();
					// tail bounds the start positions. It allows none when the number is shorter
					// than the needle and only position 0 when the number is shorter than
					// minDigitsForMatch. Otherwise it allows every start that leaves room for
					// max(needle length, minDigitsForMatch) characters. Example: a 7-character
					// number, needle 34 and minDigitsForMatch 2 give tail 6, and a match at
					// position 3 gives [3,5].
					int tail;
					if (haystackLen < needleLen) {
						tail = 0;
					} else if (haystackLen < minDigitsForMatch) {
						tail = 1;
					} else {
						tail = haystackLen - Math.max(needleLen, minDigitsForMatch) + 1;
					}
					int startPos = - 1;
					for (int hPos = 0; hPos < tail; ++hPos) {
						// With skipNonDigits, starts move past characters outside the dial set,
						// and such characters are also passed over inside a match, so a range can
						// span spaces or dashes.
						if (skipNonDigits) {
							char c1 = haystack.charAt(hPos);
							while ("+1234567890*#PpWw,;".indexOf(c1) == -1 && ++hPos < tail) {
								c1 = haystack.charAt(hPos);
							}
						}
						if (hPos == tail) {
							break;
						}
		
						if (startPos == -1) {
							startPos = hPos;
						}
		
						for (int nPos = 0, endPos = hPos; endPos < haystackLen; ++endPos) {
							if (skipNonDigits) {
								char c1 = haystack.charAt(endPos);
								if ("+1234567890*#PpWw,;".indexOf(c1) == -1) {
									continue;
								}
							}
		
							if (haystack.charAt(endPos) != needle.charAt(nPos)) {
								break;
							} else if (++nPos == needle.length()) {
								// A match that is not at the first start tried ends the search
								// unmatched when fewer than minDigitsForMatch characters remain
								// from its start.
								if (hPos != startPos && haystackLen - hPos < minDigitsForMatch) {
									hPos = haystackLen;
									break;
								}
								ranges.addRange(hPos, endPos + 1);
								return true;
							}
						}
					}
				} else {
					// Text-mode phone search: a plain substring search of the typed characters,
					// with no minimum length.
					final int haystackLen = haystack.length();
					int tail;
					if (haystackLen < needleLen) {
						tail = 0;
					} else {
						tail = haystackLen - needleLen + 1;
					}
					int startPos = - 1;
					for (int hPos = 0; hPos < tail; ++hPos) {
						if (skipNonDigits) {
							char c1 = haystack.charAt(hPos);
							while ("+1234567890*#PpWw,;".indexOf(c1) == -1 && ++hPos < tail) {
								c1 = haystack.charAt(hPos);
							}
						}
						if (hPos == tail) {
							break;
						}
		
						startPos = startPos == -1 ? hPos : startPos;
		
						for (int nPos = 0, endPos = hPos; endPos < haystackLen; ++endPos) {
							if (skipNonDigits) {
								char c1 = haystack.charAt(endPos);
								if ("+1234567890*#PpWw,;".indexOf(c1) == -1) {
									continue;
								}
							}
		
							if (haystack.charAt(endPos) != needle.charAt(nPos)) {
								break;
							} else if (++nPos == needle.length()) {
								ranges.addRange(hPos, endPos+1);
								return true;
							}
						}
					}
				}
				break;
			case NAME:
				// Keypad name match: word-based digit matching is tried first, then the
				// per-character initials matcher.
				if (primary){
					boolean flag = matchFromPosition(needle, 0, haystack, ranges, true);
					if (flag) {
						// A word-based match counts as at the start when word-start matching is
						// on, or when it begins at index 0 or right after a non-word character.
						lastMatchAtStart = matchWordStarts || ranges.ranges[0] == 0 || !isSearchChar(haystack.charAt(ranges.ranges[0]-1));
						return true;
					}
					
					flag = matchInitials(needle, haystack, ranges);
					if (flag) {
						// An initials match counts as at the start only when it begins at the
						// first character.
						lastMatchAtStart = ranges.ranges[0] == 0;
						return true;
					}
					break;
				}
				// Text name match: exact word-based matching first, then the pinyin abbreviation
				// matcher. It counts as at the start when default word-start matching is on, when
				// it begins at index 0, or when it begins right after a separator.
				if (matchFromPositionReverse(needle, 0, haystack, ranges, true)
						|| matchAbbreviation(needle, haystack, ranges)) {
					lastMatchAtStart = matchWordStartsDefault ||  ranges.ranges[0] == 0 
							|| !isSeparatorOrEqual(haystack.charAt(ranges.ranges[0]-1), (char)0);
					return true;
				}
				break;
			// Other text fields use the same matchers as names but leave lastMatchAtStart at its
			// previous value.
			default:
				if (primary) {
					boolean flag = matchFromPosition(needle, 0, haystack, ranges, true);
					if (flag) return true;
		
					flag = matchInitials(needle, haystack, ranges);
					if (flag) return true;
					break;
				}
				return matchFromPositionReverse(needle, 0, haystack, ranges, true)
						|| matchAbbreviation(needle, haystack, ranges);
			}
			return false;
		}
	}
	
	public static Collator getCollator() {
		return collator;
	}
	
	/**
	 * Picks the label text and label type shown for one entry. With a null contact only PHONE is
	 * resolved, to the mobile label; MESSAGE and every other kind keep the defaults of an empty
	 * label and PHONE_MOBILE. Kinds with no case here, such as NONE and Action, keep the same
	 * defaults.
	 */
	public static Pair<String, LabelType> getLabelAndType(Contact contact, FieldKind fieldKind, int colId) {
		Contact.ContactEntry entry = null;
		String labelName = "";
		LabelType type = LabelType.PHONE_MOBILE;
		if (contact != null || fieldKind == FieldKind.PHONE) {
			switch (fieldKind) {
			case MESSAGE:
			case PHONE:
				entry = (contact != null && contact.hasEntryAt(Contact.DataKind.PHONE, colId)) ? contact.getEntryAt(Contact.DataKind.PHONE, colId) : null;
				// A missing entry is treated as a mobile number.
				int type2end = (entry == null) ? Phone.TYPE_MOBILE : entry.getType();
				switch (type2end) {
					case Phone.TYPE_HOME :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_home);
						type = LabelType.PHONE_HOME;
						break;
					case Phone.TYPE_MOBILE :
						// A mobile entry is labelled as the SIM number when the contact reports an
						// active SIM.
						if (entry == null || !contact.isSimActive()) {
							labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_mobile);
							type = LabelType.PHONE_MOBILE;
							break;
						}
						labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_sim);
						type = LabelType.PHONE_SIM;
						break;
					case Phone.TYPE_WORK :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_work);
						type = LabelType.PHONE_WORK;
						break;
					case Phone.TYPE_FAX_WORK :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_fax_work);
						type = LabelType.PHONE_WORK;
						break;
					case Phone.TYPE_FAX_HOME :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_fax_home);
						type = LabelType.PHONE_HOME;
						break;
					case Phone.TYPE_PAGER :
					case Phone.TYPE_WORK_PAGER :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_pager);
						type = LabelType.PHONE_PAGER;
						break;
					case Phone.TYPE_OTHER :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_other);
						type = LabelType.PHONE_OTHER;
						break;
					case Phone.TYPE_CAR :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_car);
						type = LabelType.PHONE_CAR;
						break;
					case Phone.TYPE_COMPANY_MAIN :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_company);
						type = LabelType.PHONE_WORK;
						break;
					case Phone.TYPE_OTHER_FAX :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_fax_other);
						type = LabelType.PHONE_OTHER;
						break;
					case Phone.TYPE_RADIO :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_radio);
						type = LabelType.PHONE_RADIO;
						break;
					case Phone.TYPE_WORK_MOBILE :
						type = LabelType.PHONE_WORK;
						break;
					case Phone.TYPE_ASSISTANT :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_phone_assistant);
						type = LabelType.PHONE_OTHER;
						break;
					default:
						type = LabelType.PHONE_MOBILE;
						break;
				}
				// Types that got no label above, such as work mobile or custom types, get the
				// platform's type label, which uses the entry's subvalue as custom label text.
				if (labelName.length() ==  0 && contact != null && entry != null) {
					labelName = Phone.getTypeLabel(XPhoneApp.getContext().getResources(), type2end,
							contact.getEntryAt(Contact.DataKind.PHONE, colId).getSubValue()).toString();
				}
				// For messaging the type is SMS and no label is shown, whatever the number's type.
				if (fieldKind == FieldKind.MESSAGE) {
					type = LabelType.SMS;
					labelName = "";
				}
				break;
			case EMAIL:
				if (contact.hasEntryAt(Contact.DataKind.EMAIL, colId)) {
					type = LabelType.EMAIL;
					int type2end2 = contact.getEntryAt(Contact.DataKind.EMAIL, colId).getType();
					switch (type2end2) {
					case Email.TYPE_WORK :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_email_work);
						break;
					case Email.TYPE_HOME :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_email_home);
						break;
					case Email.TYPE_OTHER :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_email_other);
						break;
					case Email.TYPE_MOBILE :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_email_mobile);
						break;
					default:
						labelName = Email.getTypeLabel(XPhoneApp.getContext().getResources(), type2end2,
								contact.getEntryAt(Contact.DataKind.EMAIL, colId).getSubValue()).toString();
						break;
					}
				}
				break;
			case ADDRESS:
				if (contact.hasEntryAt(Contact.DataKind.ADDRESS, colId)) {
					type = LabelType.ADDRESS;
					int type2end3 = contact.getEntryAt(Contact.DataKind.ADDRESS, colId).getType();
					switch (type2end3) {
					case StructuredPostal.TYPE_WORK :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_address_work);
						break;
					case StructuredPostal.TYPE_HOME :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_address_home);
						break;
					case StructuredPostal.TYPE_OTHER :
						labelName = XPhoneApp.getContext().getString(R.string.details_title_address_other);
						break;
			      	default:
						labelName = contact.getEntryAt(Contact.DataKind.ADDRESS, colId).getSubValue();
						labelName = StructuredPostal.getTypeLabel(
								XPhoneApp.getContext().getResources(), type2end3, labelName).toString();
						break;
					}
				}
				break;
			case WEB:
				if (contact.hasEntryAt(Contact.DataKind.WEB, colId)) {
					type = LabelType.WEB;
					// TYPE_CUSTOM uses the entry's own label. Types not listed leave the label
					// empty and get the generic website label below.
					switch (contact.getEntryAt(Contact.DataKind.WEB, colId).getType()) {
					case Website.TYPE_FTP:
						labelName = XPhoneApp.getContext().getString(R.string.details_title_website_ftp);
						break;
					case Website.TYPE_WORK:
						labelName = XPhoneApp.getContext().getString(R.string.details_title_website_work);
						break;
					case Website.TYPE_CUSTOM:
						labelName = contact.getEntryAt(Contact.DataKind.WEB, colId).getSubValue();
						break;
					case Website.TYPE_HOME:
					case Website.TYPE_HOMEPAGE:
						labelName = XPhoneApp.getContext().getString(R.string.details_title_website_home);
						break;
					}
					if (labelName.length() == 0) {
						labelName = XPhoneApp.getContext().getString(R.string.details_title_website);
					}
				}
				break;
			case NOTE:
				type = LabelType.NOTES;
				labelName = XPhoneApp.getContext().getString(R.string.details_title_note);
				break;
			case RELATION:
				entry= (contact != null && contact.hasEntryAt(Contact.DataKind.RELATION, colId))
				? contact.getEntryAt(Contact.DataKind.RELATION, colId) : null;
				if (entry != null) {
					int type3end2 = entry.getType();
					type = LabelType.CONTACT;
					// On API 11 and later the platform builds the relation label. The switch below
					// serves older versions and uses the custom label only for a custom relation
					// that has one.
					if (Build.VERSION.SDK_INT >= 11) {
						labelName = Relation.getTypeLabel(XPhoneApp.getContext().getResources(), type3end2, entry.getSubValue()).toString();
						break;
					}
					if (type3end2 != Relation.TYPE_CUSTOM || TextUtils.isEmpty(entry.getSubValue())) {
						int strId = R.string.details_relation;
						switch(type3end2){
							case Relation.TYPE_ASSISTANT:
								strId = R.string.details_relation_assistant;
								break;
							case Relation.TYPE_BROTHER:
								strId = R.string.details_relation_brother;
								break;
							case Relation.TYPE_CHILD:
								strId = R.string.details_relation_child;
								break;
							case Relation.TYPE_DOMESTIC_PARTNER:
								strId = R.string.details_relation_domestic_partner;
								break;
							case Relation.TYPE_FATHER:
								strId = R.string.details_relation_father;
								break;
							case Relation.TYPE_FRIEND:
								strId = R.string.details_relation_friend;
								break;
							case Relation.TYPE_MANAGER:
								strId = R.string.details_relation_manager;
								break;
							case Relation.TYPE_MOTHER:
								strId = R.string.details_relation_mother;
								break;
							case Relation.TYPE_PARENT:
								strId = R.string.details_relation_parent;
								break;
							case Relation.TYPE_PARTNER:
								strId = R.string.details_relation_partner;
								break;
							case Relation.TYPE_REFERRED_BY:
								strId = R.string.details_relation_reffered_by;
								break;
							case Relation.TYPE_RELATIVE:
								strId = R.string.details_relation_relative;
								break;
							case Relation.TYPE_SISTER:
								strId = R.string.details_relation_sister;
								break;
							case Relation.TYPE_SPOUSE:
								strId = R.string.details_relation_spouse;
								break;
						}
						labelName = XPhoneApp.getContext().getString(strId);
					} else {
						labelName = entry.getSubValue();
					}
				}
				break;
			case SIP:
				if (contact.hasEntryAt(Contact.DataKind.SIP, colId)) {
					type = LabelType.SIP;
					String label2end = "";
					switch (contact.getEntryAt(Contact.DataKind.SIP, colId).getType()) {
					case SipAddress.TYPE_HOME:
						label2end = XPhoneApp.getContext().getString(R.string.details_title_sip_home);
						break;
					case SipAddress.TYPE_WORK:
						label2end = XPhoneApp.getContext().getString(R.string.details_title_sip_work);
						break;
					case SipAddress.TYPE_OTHER:
						label2end = XPhoneApp.getContext().getString(R.string.details_title_sip_other);
						break;
					default:
						label2end = contact.getEntryAt(Contact.DataKind.SIP, colId).getSubValue();
						break;
					}
					// Custom or unlisted SIP types use the entry's subvalue, and fall back to the
					// 'other' label when it is empty.
					labelName = label2end.length() != 0 ? label2end : XPhoneApp.getContext().getString(R.string.details_title_sip_other);
				}
				break;
			case EVENT:
				if (contact.hasEntryAt(Contact.DataKind.EVENT, colId)) {
					// Events default to the 'other' type; only birthdays and anniversaries get
					// their own. A missing custom label falls back to the 'other' text.
					type = LabelType.EVENT_OTHER;
					int type2end3 = contact.getEntryAt(Contact.DataKind.EVENT, colId).getType();
					switch (type2end3) {
					case Event.TYPE_BIRTHDAY:
						labelName = XPhoneApp.getContext().getString(R.string.details_title_event_birthday);
						type = LabelType.EVENT_BIRTHDAY;
						break;
					case Event.TYPE_ANNIVERSARY:
						labelName = XPhoneApp.getContext().getString(R.string.details_title_event_anniversary);
						type = LabelType.EVENT_ANNIVERSARY;
						break;
					case Event.TYPE_OTHER:
						labelName = XPhoneApp.getContext().getString(R.string.details_title_event_other);
						break;
					case Event.TYPE_CUSTOM:
					default:
						labelName = contact.getEntryAt(Contact.DataKind.EVENT, colId).getSubValue();
						break;
					}
					if ( labelName == null ||labelName.length() == 0){
						labelName = XPhoneApp.getContext().getString(R.string.details_title_event_other);
					}
				}
				break;
			case IM:
				if (contact.hasEntryAt(Contact.DataKind.IM, colId)) {
					Contact.ImEntry entry3 = (Contact.ImEntry) contact.getEntryAt(Contact.DataKind.IM, colId);
					// The label is the protocol name. Unknown protocols are typed as AIM, and an
					// empty name gets the generic IM label.
					labelName = entry3.getProtocolName();
					switch (entry3.getProtocol()) {
					case Im.PROTOCOL_AIM:
						type = LabelType.IM_AIM;
						break;
					case Im.PROTOCOL_MSN:
						type = LabelType.IM_MSN;
						break;
					case Im.PROTOCOL_YAHOO:
						type = LabelType.IM_YAHOO;
						break;
					case Im.PROTOCOL_SKYPE:
						type = LabelType.IM_SKYPE;
						break;
					case Im.PROTOCOL_QQ:
						type = LabelType.IM_QQ;
						break;
					case Im.PROTOCOL_GOOGLE_TALK:
						type = LabelType.IM_GOOGLE;
						break;
					case Im.PROTOCOL_ICQ:
						type = LabelType.IM_ICQ;
						break;
					case Im.PROTOCOL_JABBER:
						type = LabelType.IM_JABBER;
						break;
					default:
						type = LabelType.IM_AIM;
						break;
					}
					if (labelName.length() == 0) {
						labelName = XPhoneApp.getContext().getString(R.string.details_title_im);
					}
				}
				break;
			case EXTRA:
				Contact.ExtraEntry entry2end4 = (Contact.ExtraEntry) contact.getEntryAt(Contact.DataKind.EXTRA, colId);
				labelName = entry2end4.getDisplayText();
				// EXTRA is the only kind that returns a null type.
				type = null;
				break;
			case NICKNAME:
				type = LabelType.CONTACT;
				labelName = XPhoneApp.getContext().getString(R.string.details_title_nickname);
				break;
			case RINGTONE:
				type = LabelType.RINGTONE;
				labelName = XPhoneApp.getContext().getString(R.string.details_title_ringtone);
				break;
			case GROUPS:
				type = LabelType.GROUPS;
				labelName = XPhoneApp.getContext().getString(R.string.details_title_groups);
				break;
			case GEO:
				type = LabelType.GEO;
				labelName = XPhoneApp.getContext().getString(R.string.details_title_geo);
				break;
			}
		}
		return new Pair<String, LabelType>(labelName, type);
	}
	
	/**
	 * Runs findPhoneMatch on one contact and returns the stored number with the count of matched
	 * trailing characters. Returns null when nothing matches or the entry is missing.
	 */
	public static Pair<String, Integer> getMatchedPhone(Contact contact, String callerId) {
		Pair<Integer, Integer> match = findPhoneMatch(contact, callerId);
		if (match != null) {
			Contact.ContactEntry numberEntry = contact.getEntryAt(Contact.DataKind.PHONE, match.first);
			if (numberEntry != null) {
				return new Pair<String, Integer>(numberEntry.getValue(), match.second);
			}
		}
		return null;
	}

	/**
	 * Maps a display field kind to the contact entry it shows. MESSAGE reads the phone entries.
	 * Kinds without entries (NONE, GROUPS, RINGTONE, GEO, Action) return null, and so does a null
	 * contact.
	 */
	public static Contact.ContactEntry getContactField(Contact contact, FieldKind fieldKind, int columnIndex) {
		Contact.ContactEntry entry = null;
		if (contact != null) {
			switch (fieldKind) {
			case PHONE:
			case MESSAGE: {
				entry = contact.getEntryAt(Contact.DataKind.PHONE, columnIndex);
				break;
			}
			case EMAIL: {
				entry = contact.getEntryAt(Contact.DataKind.EMAIL, columnIndex);
				break;
			}
			case ADDRESS: {
				entry = contact.getEntryAt(Contact.DataKind.ADDRESS, columnIndex);
				break;
			}
			case WEB: {
				entry = contact.getEntryAt(Contact.DataKind.WEB, columnIndex);
				break;
			}
			case NOTE: {
				entry = contact.getEntryAt(Contact.DataKind.NOTE, columnIndex);
				break;
			}
			case RELATION: {
				entry = contact.getEntryAt(Contact.DataKind.RELATION, columnIndex);
				break;
			}
			case SIP: {
				entry = contact.getEntryAt(Contact.DataKind.SIP, columnIndex);
				break;
			}
			case EVENT: {
				entry = contact.getEntryAt(Contact.DataKind.EVENT, columnIndex);
				break;
			}
			case IM: {
				entry = contact.getEntryAt(Contact.DataKind.IM, columnIndex);
				break;
			}
			case EXTRA: {
				entry = contact.getEntryAt(Contact.DataKind.EXTRA, columnIndex);
				break;
			}
			case NICKNAME: {
				entry = contact.getEntryAt(Contact.DataKind.NICKNAME, columnIndex);
				break;
			}
			}
		}
		return entry;
	}
	
	private static void setMinMatchLength(int len) {
		ContactSearch.minMatchLength = len;
	}

	/**
	 * Applies the free-text search settings. The minimum match length and prefixes are shared with
	 * setSearchConfigWithKeypad, so whichever of the two runs later decides them. Separators are
	 * built only here, on the first call.
	 */
	public static void setSearchConfig(int minNumLen, List<String> prefixes,
			Contact.NameFormat sortNameOrder, Contact.NameFormat displayNameOrder,
			Set<SearchField> secondaryFields,
			boolean matchWordStarts, boolean allowSplit) {
		
		setMinMatchLength(minNumLen);
		setPrefixes(prefixes);
		initSeparators();
		
		ContactSearch.sortNameOrder = sortNameOrder;
		nameDisplayOrder = displayNameOrder;

		
        matchWordStartsDefault = matchWordStarts;
        // Split matching is allowed only together with word-start matching.
        allowSplitMatchDefault = matchWordStarts && allowSplit;
        
        ContactSearch.secondaryFields.clear();
        ContactSearch.secondaryFields.addAll(secondaryFields);
	}
	
	/**
	 * Applies the keypad search settings, including the 12 key strings that isSearchChar and
	 * keyMatches need, so keypad matching can't run before this.
	 */
	public static void setSearchConfigWithKeypad(int minNumLen, List<String> prefixes,
			Contact.NameFormat sortNameOrder, Contact.NameFormat displayNameOrder,
			String[] keypadLetters, boolean koreanSearch,
			Set<SearchField> primaryFields,
			boolean matchWordStarts, boolean allowSplit) {

		setMinMatchLength(minNumLen);
		setPrefixes(prefixes);
		
		ContactSearch.sortNameOrder = sortNameOrder;
		ContactSearch.nameDisplayOrder = displayNameOrder;
		ContactSearch.koreanSearch = koreanSearch;
		
		setKeypadLetters(keypadLetters);
		
		ContactSearch.matchWordStarts = matchWordStarts;
		ContactSearch.allowSplitMatch = matchWordStarts && allowSplit;

		ContactSearch.primaryFields.clear();
		ContactSearch.primaryFields.addAll(primaryFields);
		
	}

	/**
	 * Copies the entries into the shared list, so later changes to the argument do not affect
	 * matching.
	 */
	private static void setPrefixes(List<String> prefixes) {
		ContactSearch.prefixes.clear();
		ContactSearch.prefixes.addAll(prefixes);
	}
	
	
	/**
	 * Fills allFields with (kind, entry index) pairs for every shown field of the contact, ordered
	 * by FieldKind declaration order and, within a kind, by entry index. A null contact leaves the
	 * list empty. GROUPS is always listed, and RINGTONE only when the contact has a phone.
	 */
	public static void collectSortedFields(Contact contact,
			ArrayList<Pair<FieldKind, Integer>> allFields) {
		allFields.clear();
		if (contact != null) {
			Comparator<Pair<FieldKind, Pair<Integer, Integer>>> columnsComparator =
					new Comparator<Pair<FieldKind, Pair<Integer, Integer>>>() {
						
						private int compareEntries(Pair<FieldKind, Pair<Integer, Integer>> dc1,
								Pair<FieldKind, Pair<Integer, Integer>> dc2) {
							
							// Only the kind's ordinal and the first number of the inner pair (the
							// entry index) are compared. The second number (type, category or
							// label group) is carried along but does not affect order, and two
							// pairs with equal kind and index count as one.
							if (dc1.first.ordinal() != dc2.first.ordinal()) {
								return dc1.first.ordinal() - dc2.first.ordinal();
							} else {
								return dc1.second.first - dc2.second.first;
							}
						}
						
						@Override
						public int compare(Pair<FieldKind, Pair<Integer, Integer>> obj1,
								Pair<FieldKind, Pair<Integer, Integer>> obj2) {
							return compareEntries(obj1, obj2);
						}
					};
					
			TreeSet< Pair<FieldKind, Pair<Integer, Integer>> > allDataColumns = 
					new TreeSet<Pair<FieldKind, Pair<Integer, Integer>>>(columnsComparator);
			
			int maxIndex;
			
			maxIndex = contact.countEntries(Contact.DataKind.PHONE);
			for (int i = 0; i < maxIndex; ++i) {
				allDataColumns.add(
						Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.PHONE, Pair.create(i, contact.getEntryAt(Contact.DataKind.PHONE, i).getType()))
				);
			}

			maxIndex = contact.countEntries(Contact.DataKind.SIP);
			for (int i = 0; i < maxIndex; ++i) {
				allDataColumns.add(
						Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.SIP, Pair.create(i, contact.getEntryAt(Contact.DataKind.SIP, i).getType()))
				);
			}

			maxIndex = contact.countEntries(Contact.DataKind.EMAIL);
			for (int i = 0; i < maxIndex; ++i) {
				allDataColumns.add(
						Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.EMAIL, Pair.create(i, contact.getEntryAt(Contact.DataKind.EMAIL, i).getType()))
				);
			}

			maxIndex = contact.countEntries(Contact.DataKind.IM);
			for (int i = 0; i < maxIndex; ++i) {
				allDataColumns.add(
						Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.IM, Pair.create(i, ((Contact.ImEntry)contact.getEntryAt(Contact.DataKind.IM, i)).getProtocol()))
				);
			}

			maxIndex = contact.countEntries(Contact.DataKind.WEB);
			for (int i = 0; i < maxIndex; ++i) {
				allDataColumns.add(
						Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.WEB, Pair.create(i, contact.getEntryAt(Contact.DataKind.WEB, i).getType()))
				);
			}

			maxIndex = contact.countEntries(Contact.DataKind.ADDRESS);
			for (int i = 0; i < maxIndex; ++i) {
				allDataColumns.add(
						Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.ADDRESS, Pair.create(i, contact.getEntryAt(Contact.DataKind.ADDRESS, i).getType()))
				);
			}

			maxIndex = contact.countEntries(Contact.DataKind.EVENT);
			for (int i = 0; i < maxIndex; ++i) {
				int cat;
				switch (contact.getEntryAt(Contact.DataKind.EVENT, i).getType()) {
				case Event.TYPE_BIRTHDAY:
					cat = 0;
					break;
				case Event.TYPE_ANNIVERSARY:
					cat = 1;
					break;
				case Event.TYPE_OTHER:
					cat = 2;
					break;
				default:
					cat = 3;
				}
				allDataColumns.add(
						Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.EVENT, Pair.create(i, cat))
				);
			}
			
			maxIndex = contact.countEntries(Contact.DataKind.NOTE);
			for (int i = 0; i < maxIndex; ++i) {
				allDataColumns.add(
						Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.NOTE, Pair.create(i, i))
				);
			}

			maxIndex = contact.countEntries(Contact.DataKind.EXTRA);
			HashMap<String, Integer> labelsMapId = new HashMap<String, Integer>();
			for (int i = 0; i < maxIndex; ++i) {
				Contact.ExtraEntry entry = (Contact.ExtraEntry) contact.getEntryAt(Contact.DataKind.EXTRA, i);
				Integer index = labelsMapId.get(entry.getLabel());
				if (index == null) {
					index = labelsMapId.size();
					labelsMapId.put(entry.getLabel(), index);
				}
				// Extra entries carry their label's order of first appearance times 1000, plus the
				// length of their alternative text.
				allDataColumns.add(
						Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.EXTRA, Pair.create(i, index * 1000 + entry.getAltText().length()))
				);
			}

			maxIndex = contact.countEntries(Contact.DataKind.NICKNAME);
			for (int i = 0; i < maxIndex; ++i) {
				allDataColumns.add(
						Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.NICKNAME, Pair.create(i, i))
				);
			}

			maxIndex = contact.countEntries(Contact.DataKind.RELATION);
			for (int i = 0; i < maxIndex; ++i) {
				allDataColumns.add(
						Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.RELATION, Pair.create(i, i))
				);
			}

			allDataColumns.add(
					Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.GROUPS, Pair.create(0, 0))
			);

			if (contact.countEntries(Contact.DataKind.PHONE) != 0) {
				allDataColumns.add(
						Pair.<FieldKind, Pair<Integer, Integer>>create(FieldKind.RINGTONE, Pair.create(0, 0))
				);
			}
			
			for (Pair<FieldKind, Pair<Integer, Integer>> fieldKindSpecAnd : allDataColumns) {
				allFields.add(Pair.create(fieldKindSpecAnd.first, fieldKindSpecAnd.second.first));
			}
		}
	}

	/**
	 * Matches one field of one contact and adds at most one SearchMatch per field, except
	 * organization entries, which each add their own. Every matchFieldValue call resets
	 * matchRanges and toArray copies it, so each match keeps its own ranges.
	 */
	public static void matchField(boolean primary, String filterPattern, SearchField searchField,
			Contact contact, Set<SearchMatch> searchMatches, MatchRanges matchRanges) {

		switch (searchField) {
		case NAME: {
			// The displayed name is tried first, with column -1. The name entries are tried only
			// when it fails, stopping at the first hit.
			String name = contact.getDisplayName(nameDisplayOrder);
			if (matchFieldValue(primary, SearchField.NAME, filterPattern, name, false, matchRanges)) {
				searchMatches.add(new SearchMatch(contact, Contact.DataKind.NAME,
						-1, matchRanges.toArray(), isLastMatchAtStart()));
				break;
			}
			
			List<Contact.ContactEntry> names = contact.getEntries(Contact.DataKind.NAME);
			if (names != null) {
				for (int i = 0, size = names.size(); i < size; ++i) {
					Contact.ContactEntry nameEntry = names.get(i);
					String altName = ((Contact.NameEntry) nameEntry).getFormattedName(nameDisplayOrder);
					if (matchFieldValue(primary, SearchField.NAME, filterPattern, altName, false, matchRanges)) {
						searchMatches.add(new SearchMatch(contact, Contact.DataKind.NAME,
								i, matchRanges.toArray(), isLastMatchAtStart()));
						break;
					}
				}
			}
			break;
		}
		case ORGANIZATION: {
			String orgName = contact.getOrganizationText(nameDisplayOrder, false);
			// Organization text is matched through the generic OTHER branch.
			if (matchFieldValue(primary, SearchField.OTHER, filterPattern, orgName, false, matchRanges)) {
				searchMatches.add(new SearchMatch(contact, Contact.DataKind.ORGANIZATION,
						-1, matchRanges.toArray(), isLastMatchAtStart()));
				break;
			}
			
			List<Contact.ContactEntry> organizations = contact.getEntries(Contact.DataKind.ORGANIZATION);
			if (organizations != null) {
				for (int i = 0, size = organizations.size(); i < size; ++i) {
					Contact.ContactEntry orgEntry = organizations.get(i);
					String altName = ((Contact.OrganizationEntry) orgEntry).getDisplayText(false, false); 
					if (matchFieldValue(primary, SearchField.OTHER, filterPattern, altName, false, matchRanges)) {
						searchMatches.add(new SearchMatch(contact, Contact.DataKind.ORGANIZATION, 
								i, matchRanges.toArray()));
						 
					}
				}
			}
			break;
		}
		case PHONE:{
			List<Contact.ContactEntry> phones = contact.getEntries(Contact.DataKind.PHONE);
			if (phones != null) {
				SearchMatch searchMatch = null;
				for (int i = 0, size = phones.size(); i < size; ++i) {
					Contact.ContactEntry phoneNumber = phones.get(i);
					// A phone entry's label text, when present, is matched as a name first;
					// otherwise the number itself is matched as a phone value. All matching
					// entries merge into one SearchMatch whose key is the best of them.
					if (phoneNumber.hasSubValue() && matchFieldValue(primary, SearchField.NAME, filterPattern, phoneNumber.getSubValue(), false, matchRanges)) {
						if (searchMatch == null) {
							searchMatch = new SearchMatch(contact, Contact.DataKind.PHONE,
									i, matchRanges.toArray());
						} else {
							searchMatch.addPositions(i, matchRanges.toArray(), isLastMatchAtStart());
						}
					} else if (matchFieldValue(primary, SearchField.PHONE, filterPattern, phoneNumber.getValue(), false, matchRanges)) {
						if (searchMatch == null) {
							searchMatch = new SearchMatch(contact, Contact.DataKind.PHONE,
									i, matchRanges.toArray());
						} else {
							searchMatch.addPositions(i, matchRanges.toArray(), false);
						}
					}
				}
				if (searchMatch != null) {
					searchMatches.add(searchMatch);
				}
			}
			break;
		}
		case ADDRESS:{
			List<Contact.ContactEntry> addresses = contact.getEntries(Contact.DataKind.ADDRESS);
			if (addresses != null) {
				SearchMatch searchMatch = null;
				for (int i = 0, size = addresses.size(); i < size; ++i) {
					Contact.ContactEntry address = addresses.get(i);
					String value = address.getValue();
					// The subvalue is appended after a space so one match can cover both parts.
					// Ranges past the value's length fall within the subvalue.
					if (address.hasSubValue()) {
						value += " " + address.getSubValue();	
					}
					
					if (matchFieldValue(primary, SearchField.OTHER, filterPattern, value, false, matchRanges)) {
						if (searchMatch == null) {
							searchMatch = new SearchMatch(contact, Contact.DataKind.ADDRESS, i, matchRanges.toArray());
						} else {
							searchMatch.addPositions(i, matchRanges.toArray(), false);
						}
						
					}
				}
				if (searchMatch != null) {
					searchMatches.add(searchMatch);
				}
			}
			break;
		}
		case WEB:{
			List<Contact.ContactEntry> webs = contact.getEntries(Contact.DataKind.WEB);
			if (webs != null) {
				SearchMatch searchMatch = null;
				for (int i = 0, size = webs.size(); i < size; ++i) {
					Contact.ContactEntry web = webs.get(i);
					String value = webs.get(i).getValue();
					if (web.hasSubValue()) {
						value = "" + web.getValue() + " " + web.getSubValue();
					}
					if (matchFieldValue(primary, SearchField.OTHER, filterPattern, value, false, matchRanges)) {
						if (searchMatch == null) {
							searchMatch = new SearchMatch(contact, Contact.DataKind.WEB, i, matchRanges.toArray());
						} else {
							searchMatch.addPositions(i, matchRanges.toArray(), false);
						}
					}
				}
				if (searchMatch != null) {
					searchMatches.add(searchMatch);
				}
			}
			break;
		}
		case IM: {
			List<Contact.ContactEntry> ims = contact.getEntries(Contact.DataKind.IM);
			if (ims != null) {
				SearchMatch searchMatch = null;
				for (int i = 0, size = ims.size(); i < size; ++i) {
					Contact.ContactEntry im = ims.get(i);
					String value = ims.get(i).getValue();
					if (im.hasSubValue()) {
						value = "" + im.getValue() + " " + im.getSubValue();
					}
					if (matchFieldValue(primary, SearchField.OTHER, filterPattern, value, false, matchRanges)) {
						if (searchMatch == null) {
							searchMatch = new SearchMatch(contact, Contact.DataKind.IM, i, matchRanges.toArray());
						} else {
							searchMatch.addPositions(i, matchRanges.toArray(), false);
						}
					}
				}
				if (searchMatch != null) {
					searchMatches.add(searchMatch);
				}
			}
			break;
		}
		case EMAIL:{
			List<Contact.ContactEntry> emails = contact.getEntries(Contact.DataKind.EMAIL);
			if (emails != null) {
				SearchMatch searchMatch = null;
				for (int i = 0, size = emails.size(); i < size; ++i) {
					Contact.ContactEntry email = emails.get(i);
                    String value = email.getValue();
					if (email.hasSubValue()) {
						value = email.getValue() + " " + email.getSubValue();	
					}
					if (matchFieldValue(primary, SearchField.OTHER, filterPattern, value, false, matchRanges)) {
						if (searchMatch == null) {
							searchMatch = new SearchMatch(contact, Contact.DataKind.EMAIL, i, matchRanges.toArray());
						} else {
							searchMatch.addPositions(i, matchRanges.toArray(), false);
						}
					}
				}
				if (searchMatch != null) {
					searchMatches.add(searchMatch);
				}
			}
			break;
		}
		case NICKNAME:{
			List<Contact.ContactEntry> nicknames = contact.getEntries(Contact.DataKind.NICKNAME);
			if (nicknames != null) {
				SearchMatch searchMatch = null;
				for (int i = 0, size = nicknames.size(); i < size; ++i) {
					Contact.ContactEntry nickname = nicknames.get(i);
					String value = nicknames.get(i).getValue();	
					if (nickname.hasSubValue()) {
						value = "" + nickname.getValue() + " " + nickname.getSubValue();
					}
					
					if (matchFieldValue(primary, SearchField.OTHER, filterPattern, value, false, matchRanges)) {
						if (searchMatch == null) {
							searchMatch = new SearchMatch(contact, Contact.DataKind.NICKNAME, i, matchRanges.toArray());
						} else {
							searchMatch.addPositions(i, matchRanges.toArray(), false);
						}
					}
				}
				if (searchMatch != null) {
					searchMatches.add(searchMatch);
				}
			}
			break;
		}

		case NOTE:{
			List<Contact.ContactEntry> notes = contact.getEntries(Contact.DataKind.NOTE);
			if (notes != null) {
				SearchMatch searchMatch = null;
				for (int i = 0, size = notes.size(); i < size; ++i) {
					Contact.ContactEntry note = notes.get(i);
					String value = notes.get(i).getValue();	
					if (note.hasSubValue()) {
						value = "" + note.getValue() + " " + note.getSubValue();
					}
					
					if (matchFieldValue(primary, SearchField.OTHER, filterPattern, value, false, matchRanges)) {
						if (searchMatch == null) {
							searchMatch = new SearchMatch(contact, Contact.DataKind.NOTE, i, matchRanges.toArray());
						} else {
							searchMatch.addPositions(i, matchRanges.toArray(), false);
						}
					}
				}
				if (searchMatch != null) {
					searchMatches.add(searchMatch);
				}
			}
			break;
		}

		}
	}
	
	/**
	 * Same trailing-character test as findPhoneMatch, on two strings. True when they are
	 * identical, or when they share at least minMatchLength trailing characters and do not both
	 * start with '+'.
	 */
	public static boolean isPrefixMatch(String number, String filter) {
		boolean result = false;
		
		final int numLen = number. length();
		final int filterLen = filter.length();
        final int len = Math. min(numLen, filterLen);
        int l1 = numLen;
        int l2 = filterLen;
        int j = 0;
        for (; j < len && (number.charAt(--l1) == filter.charAt(--l2)); ++j);

        if (l1 == l2 && j == len) {
        	result = true;
        } else if (j >= minMatchLength && (
			number.charAt(0) != filter.charAt(0) ||
			number.charAt(0) != '+')
		) {
				result = true;
		}
		return result;
	}
	
	/**
	 * Keypad matcher over per-character digit strings: each character, or the full pinyin of a
	 * Chinese character, becomes keypad digits. The needle must be used up by whole digit strings
	 * of consecutive characters, the last one possibly only in part. On a mismatch the search
	 * restarts with the whole needle at the next character. Needs at least two typed digits.
	 */
	private static boolean matchInitials(String needle, String haystack, MatchRanges ranges) {
		int startPos = 0;
		
		String upperNeedle = needle.toUpperCase();
		// Example, if the pinyin helper gives ZHANG and SAN: the digit strings are 94264 and 726,
		// and needle 9426472 uses 5 digits at character 0 and 2 at character 1, giving [0,2]. The
		// comparison goes through keyMatches, so a digit matches only when that key's letter
		// string contains it.
		String[] pinyinArray = toKeypadDigits(haystack.toUpperCase(), new int[haystack.length()]);
		
		if (upperNeedle.length() >= 2) {
			int lastMatch = 0;
			for (int i = startPos; i < pinyinArray.length;){
				String input = needle.substring(startPos);
				// Matched digits advance through the needle. The range runs from the character
				// where this attempt began to the last character used.
				int m = countInitialMatches(pinyinArray[i], input);
				if (m > 0){
					i++;
					startPos += m;
					
					if (startPos >= needle.length()){
						ranges.addRange(lastMatch, i);
						return true;
					}
				}
				else{
					// lastMatch is the character this attempt started from, and it moves on by one
					// after each failed attempt.
					lastMatch++;
					i = lastMatch;
					startPos = 0;
					continue;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Turns each character's pinyin or own text into keypad digits with a fixed layout, A-C on 2
	 * through W-Z on 9 and '+' on 0. Input must be uppercase, because lowercase letters pass
	 * through unchanged. Returns one digit string per source character.
	 */
	private static String[] toKeypadDigits(String keyPadString, int[] charGroupIndex){
		String[] pinyinArray = splitToPinyin(keyPadString, null, new StringBuilder(), charGroupIndex);

		StringBuilder keyPadBuilder = new StringBuilder();
		for (int i = 0; i < pinyinArray.length; i++){
			for(int j = 0; j < pinyinArray[i].length(); j++){
				final char charAt = pinyinArray[i].charAt(j);
				if (charAt == '1')
					keyPadBuilder.append('1');
				else if (charAt == '2' || (charAt >= 'A' && charAt <='C'))
					keyPadBuilder.append('2');
				else if (charAt == '3'  || (charAt >= 'D' && charAt <='F'))
					keyPadBuilder.append('3');
				else if (charAt == '4'  || (charAt >= 'G' && charAt <='I'))
					keyPadBuilder.append('4');
				else if (charAt == '5'  || (charAt >= 'J' && charAt <='L'))
					keyPadBuilder.append('5');
				else if (charAt == '6'  || (charAt >= 'M' && charAt <='O'))
					keyPadBuilder.append('6');
				else if (charAt == '7'  || (charAt >= 'P' && charAt <='S'))
					keyPadBuilder.append('7');
				else if (charAt == '8'  || (charAt >= 'T' && charAt <='V'))
					keyPadBuilder.append('8');
				else if (charAt == '9'  || (charAt >= 'W' && charAt <='Z'))
					keyPadBuilder.append('9');
				else if (charAt == '*')
					keyPadBuilder.append('*');
				else if (charAt == '#')
					keyPadBuilder.append('#');
				else if (charAt == '0' || charAt == '+')
					keyPadBuilder.append('0');
				else 
					keyPadBuilder.append(charAt);
			}
			
			pinyinArray[i] = keyPadBuilder.toString();
			keyPadBuilder.delete(0, keyPadBuilder.length());
		}
	
		return pinyinArray;
	}
	
	// returns the compared length when every key matches, otherwise -1
	private static int countInitialMatches(String needle, String haystack) {
        int len = Math.min(needle.length(), haystack.length());
        
        for (int i = 0; i < len; i++) {
            // keyMatches takes the typed character from the second parameter and the digit from
            // the first, because matchInitials passes the digit string first.
            if (!keyMatches(haystack.charAt(i), needle.charAt(i))) {
                len = -1;
                break;
            }
        }
        return len;
    }
	
	/**
	 * True when haystack character c is reached by typed key filterChar. Digit keys check their
	 * configured letter string and '*' and '#' use slots 10 and 11. '+' and ',' match only
	 * themselves, and any other typed character falls back to key 0's letters. With koreanSearch,
	 * keys 0 and 4 to 9 first accept Hangul syllables in their listed code-point ranges.
	 */
	private static boolean keyMatches(char filterChar, char c) {
		String keyChars;
		switch (filterChar) {
		case '0':
			if (!koreanSearch) {
				keyChars = keypadLetters[0];
				break;
			} else if ((c >= 0xB9C8 && c < 0xBC14) || (c >= 0xC544 && c < 0xC790)) {
				return true;
			}
			keyChars = keypadLetters[0];
			break;
		case '1':
			keyChars = keypadLetters[1];
			break;
		case '2':
			keyChars = keypadLetters[2];
			break;
		case '3':
			keyChars = keypadLetters[3];
			break;
		case '4':
			if (!koreanSearch) {
				keyChars = keypadLetters[4];
				break;
			} else if ((c >= 0xAC00 && c < 0xB098) || (c >= 0xCE84 && c < 0xD0C0)) {
				return true;
			}
			keyChars = keypadLetters[4];
			break;
		case '5':
			if (!koreanSearch) {
				keyChars = keypadLetters[5];
				break;
			} else if ((c >= 0xB098 && c < 0xB2E4) || (c >= 0xB77C && c < 0xB9C8)) {
				return true;
			}
			keyChars = keypadLetters[5];
			break;
		case '6':
			if (!koreanSearch) {
				keyChars = keypadLetters[6];
				break;
			} else if ((c >= 0xB2E4 && c < 0xB77C) || (c >= 0xD0C0 && c < 0xD30C)) {
				return true;
			}
			keyChars = keypadLetters[6];
			break;
		case '7':
			if (!koreanSearch) {
				keyChars = keypadLetters[7];
				break;
			} else if ((c >= 0xBC14 && c < 0xC0AC) || (c >= 0xD30C && c < 0xD558)) {
				return true;
			}
			keyChars = keypadLetters[7];
			break;
		case '8':
			if (!koreanSearch) {
				keyChars = keypadLetters[8];
				break;
			} else if ((c >= 0xC0AC && c < 0xC544) || (c >= 0xD558 && c < 0xD7A4)) {
				return true;
			}
			keyChars = keypadLetters[8];
			break;
		case '9':
			if (!koreanSearch) {
				keyChars = keypadLetters[9];
				break;
			} else if ((c >= 0xC790 && c < 0xCC28) || (c >= 0xCC28 && c < 0xCE84)) {
				return true;
			}
			keyChars = keypadLetters[9];
			break;
		case '*':
			keyChars = keypadLetters[10];
			break;
		case '#':
			keyChars = keypadLetters[11];
			break;
		case '+':
			keyChars = "+";
			break;
		case ',':
			keyChars = ",";
			break;
        default:
        	keyChars = keypadLetters[0];
            break;
        }
		// A null key string, as before setSearchConfigWithKeypad, never matches.
		return keyChars != null && keyChars.indexOf(c) != -1;
	}

	/**
	 * Replaces each Chinese character with the uppercase first letter of its pinyin. The character
	 * is kept when no pinyin is found or the lookup throws, and other characters are copied. Null
	 * or empty input gives an empty string.
	 */
	public static String toPinyinInitials(String string){
		String pinyinInitials = "";
		if (string != null && string.length() > 0) {
			final char[] charArray = string.toCharArray();
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < charArray.length; i++) {
				if (charArray[i] >= 0x4E00 && charArray[i] <= 0x9FA5) {// Chinese character
					try {
						String tempPinyin = PinyinHelper.getInstance().getPinyin(charArray[i]);
						if (tempPinyin != null) {
							final char[] innerCharArray = tempPinyin
									.toUpperCase().toCharArray();
							sb.append(innerCharArray[0]);
						} else {
							sb.append(charArray[i]);
						}
					} catch (Exception e) {
						e.printStackTrace();
						sb.append(charArray[i]);
					}
				}
				else {
					sb.append(charArray[i]);
				}
			}
			pinyinInitials = sb.toString();
		}
		
		return pinyinInitials;
	}
	
	/**
	 * Like toPinyinInitials, but keeps each Chinese character after its initial, so a character
	 * whose pinyin comes back as 'li' becomes 'L' followed by that character.
	 */
	public static String addPinyinInitials(String string){
		String pinyinInitials = "";
		if (string != null && string.length() > 0) {
			final char[] charArray = string.toCharArray();
			final StringBuilder sb = new StringBuilder();
			for(int i = 0; i < charArray.length; i++){
				if (charArray[i] >= 0x4E00 && charArray[i] <= 0x9FA5) {// Chinese character
					try {
						String tempPinyin = PinyinHelper.getInstance().getPinyin(charArray[i]);
						if (tempPinyin != null) {
							final char[] innerCharArray = tempPinyin.toUpperCase().toCharArray();
							sb.append(innerCharArray[0]);
						} 
						sb.append(charArray[i]);
					} catch (Exception e) {
						e.printStackTrace();
						sb.append(charArray[i]);
					}
				}
				else {
					sb.append(charArray[i]);
				}
			}	
			pinyinInitials = sb.toString();
		}
		
		return pinyinInitials;
	}
	
	/**
	 * Splits a string into one element per character: the full uppercase pinyin of a Chinese
	 * character, or the character itself. When given, stripped gets one initial or original
	 * character per source character and with_pinyin gets the full pinyin text. Null input gives
	 * an empty array.
	 */
	public static String[] splitToPinyin(String contactNumber, StringBuilder stripped, StringBuilder with_pinyin, int[] chars2contactIdMap){
		if (contactNumber == null)
			return new String[0];
		
		final char[] charArray = contactNumber.toCharArray();
		String[] final_nips = new String[contactNumber.length()];
		
		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] >= 0x4E00 && charArray[i] <= 0x9FA5) {

				try {
					String tempPinyin = PinyinHelper.getInstance().getPinyin(charArray[i]);
					if (tempPinyin != null) {
						if (stripped != null)
							stripped.append(tempPinyin.toUpperCase().toCharArray()[0]);
						if (with_pinyin != null)
							with_pinyin.append(tempPinyin.toUpperCase());
						final_nips[i] = tempPinyin.toUpperCase();
					} else {
						if (stripped != null)
							stripped.append(charArray[i]);
						if (with_pinyin != null)
							with_pinyin.append(charArray[i]);
						final_nips[i] = String.valueOf(charArray[i]);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (stripped != null)
						stripped.append(charArray[i]);
					if (with_pinyin != null)
						with_pinyin.append(charArray[i]);
					final_nips[i] = String.valueOf(charArray[i]);
				}
			} else {
				if (stripped != null)
					stripped.append(charArray[i]);
				if (with_pinyin != null)
					with_pinyin.append(charArray[i]);
				final_nips[i] = String.valueOf(charArray[i]);
			}
		}
		
		return final_nips;
	}

	/**
	 * Builds the separator set once: ASCII control characters, space and punctuation (digits and
	 * letters excluded), the Latin-1 symbols from 0xA0 to 0xBF, and the multiplication and
	 * division signs. Later calls keep the first result.
	 */
	private static void initSeparators() {
		if (ContactSearch.separatorChars == null) {
			StringBuilder sb = new StringBuilder();
			for (char c = 1; c <= '/'; c++) {
				sb.append(c);
			}
			for (char c = ':'; c <= '@'; c++) {
				sb.append(c);
			}
			for (char c = '['; c <= '`'; c++) {
				sb.append(c);
			}
			for (char c = '{'; c <= '~'; c++) {
				sb.append(c);
			}
			for (char c = 0xA0; c <= 0xBF; c++) {
				sb.append(c);
			}
			sb.append('\u00D7');
			sb.append('\u00F7');
			separatorChars = sb.toString();
		}
	}
	
	/**
	 * Returns the character an index section is filed under. A Chinese first character becomes its
	 * pinyin initial. Empty names, digits, ASCII symbols, separator symbols and some other
	 * code-point ranges become '#'. A Hangul syllable becomes the single character its sub-range
	 * maps to, and anything else, lowercase letters included, is returned unchanged.
	 */
	public static char getSectionChar(String name) {
		char c = name.length() == 0 ? 0 : name.charAt(0);
		if (c >= 0x4E00 && c <= 0x9FA5){
			try {
				String tempPinyin = PinyinHelper.getInstance().getPinyin(c);
				if (tempPinyin != null) {
					c = tempPinyin.toUpperCase().toCharArray()[0];
				} 
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		if (c == 0
				|| c >= 0xD7A4
				|| (c >= ' ' && c <= '@')
				|| (c >= '[' && c <= '`')
				|| (c >= '{' && c <= '~')
				|| c == '\u00D7' || c == '\u00F7'
				|| (c >= 0xA0 && c <= 0xBF)
				|| (c >= 0x07D0 && c <= 0x3104)) {
			c = '#';
		} else if (c >= 0xAC00 && c < 0xD7A4) {
			// Korean hanguls
			if (c >= 0xAC00 && c < 0xB098) {
				c = 0x3131;
			} else if (c >= 0xB098 && c < 0xB2E4) {
				c = 0x3134;
			} else if (c >= 0xB2E4 && c < 0xB77C) {
				c = 0x3137;
			} else if (c >= 0xB77C && c < 0xB9C8) {
				c = 0x3139;
			} else if (c >= 0xB9C8 && c < 0xBC14) {
				c = 0x3141;
			} else if (c >= 0xBC14 && c < 0xC0AC) {
				c = 0x3142;
			} else if (c >= 0xC0AC && c < 0xC544) {
				c = 0x3145;
			} else if (c >= 0xC544 && c < 0xC790) {
				c = 0x3147;
			} else if (c >= 0xC790 && c < 0xCC28) {
				c = 0x3148;
			} else if (c >= 0xCC28 && c < 0xCE84) {
				c = 0x314A;
			} else if (c >= 0xCE84 && c < 0xD0C0) {
				c = 0x314B;
			} else if (c >= 0xD0C0 && c < 0xD30C) {
				c = 0x314C;
			} else if (c >= 0xD30C && c < 0xD558) {
				c = 0x314D;
			} else if (c >= 0xD558 && c < 0xD7A4) {
				c = 0x314E;
			}
		} 
		return c;
	}
        
        /**
         * applyPrefix uses this to leave addresses unformatted.
         */
        public static boolean isEmailLike(String number) {
            return !TextUtils.isEmpty(number) && (number.indexOf('@') != -1);
        }
	
	public static boolean isLastMatchAtStart() {
		return lastMatchAtStart;
	}
	
	/**
	 * Word characters for keypad matching: any configured keypad letter or, with koreanSearch, any
	 * syllable in the block starting at 0xAC00. keypadChars must be set first.
	 */
	private static boolean isSearchChar(char c) {
		return keypadChars.indexOf(c) != -1 || (koreanSearch && (c >= 0xAC00 && c < 0xD7A4));
	}
	
	/**
	 * Text counterpart of matchFromPosition: characters are compared exactly, word breaks are
	 * separator characters, and the default flags control word starts and splitting. Unlike the
	 * keypad matcher, a separator the user typed is matched as itself.
	 */
	private static boolean matchFromPositionReverse(String needle, int needlePos,
			String haystack, MatchRanges ranges, boolean splitPrimary) {
		boolean newWordBoundary = true;
		int len = haystack.length();
		int startPos = 0;
		while (startPos < len) {
			while (!isSeparatorOrEqual(haystack.charAt(startPos), (char)0) && ++startPos < len);
			
			if (!ranges.containsPosition(startPos)) {
				int pos = needlePos;
				int lastValid = startPos;
				int nextPos;
				for (int curPos = startPos; curPos < len; curPos = nextPos) {
					if (haystack.charAt(curPos) != needle.charAt(pos)) {
						if (pos == needlePos || !allowSplitMatchDefault || !newWordBoundary || !splitPrimary) {
							break;
						}
						// give back matched characters one by one and retry the rest in a later word
						for (; pos > needlePos; --pos) {
							ranges.addRange(startPos, lastValid + 1);
							if (matchFromPositionReverse(needle, pos, haystack, ranges, false)) {
								return true;
							}
							ranges.removeLastRange();
							while (--lastValid >= startPos && !isSeparatorOrEqual(haystack.charAt(lastValid), (char)0)){}
						}
						break;
					}
					++pos;
					if (pos == needle.length()) {
						ranges.addRange(startPos, curPos+1);
						return true;
					}
					nextPos = curPos + 1;
					// A separator counts as a word break only when it differs from the next needle
					// character. Example: on 'ann lee', needle 'ann l' matches the space as typed,
					// while 'annl' skips the space and continues at 'l'; both give [0,5].
					if (nextPos < len && !isSeparatorOrEqual(haystack.charAt(nextPos), needle.charAt(pos))) {
						if (!newWordBoundary) {
							break;
						}
						while (++nextPos < len && !isSeparatorOrEqual(haystack.charAt(nextPos), (char)0)){}
						if (nextPos < len && ranges.containsPosition(nextPos)) {
							if (allowSplitMatchDefault && splitPrimary) {
								ranges.addRange(startPos, curPos+1);
								if (!matchFromPositionReverse(needle, pos, haystack, ranges, false)) {
									ranges.removeLastRange();
									break;
								}
								return true;
							}
							break;
						}
					}
					lastValid = curPos;
				}
			}
			if (matchWordStartsDefault){
				while (++startPos < len && isSeparatorOrEqual(haystack.charAt(startPos), (char)0));
			} else {
				++startPos;
				if (startPos < len) {
					newWordBoundary = !isSeparatorOrEqual(haystack.charAt(startPos), (char)0);
				}
			}
		}
		return false;
	}
	
	/**
	 * Orders by packed sortKey, ascending. On a tie, different contacts fall back to
	 * byDisplayName, and matches of the same contact are ordered by typeRank. A tie involving a
	 * null contact compares as equal.
	 */
	public static final Comparator<SearchMatch> bySortKey =  new Comparator<SearchMatch>() {
		private int compareEntries(SearchMatch dc1, SearchMatch dc2) {
			return dc1.sortKey >= dc2.sortKey ? (dc1.sortKey > dc2.sortKey ? 1 :
				(dc1.contact != null && dc2.contact != null  ?
						(dc1.contact != dc2.contact ? byDisplayName.compare(dc1, dc2) :
							(dc1.typeRank < dc2.typeRank ? -1 : (dc1.typeRank > dc2.typeRank ? 1 : 0))
						) : 0
				)
			) : -1;
		}
		
		@Override
		public int compare(SearchMatch obj1, SearchMatch obj2) {
			return compareEntries(obj1, obj2);
		}
	};
	
	/**
	 * Orders by typeRank, then sortKey, then display name. Two matches of the same contact with
	 * equal rank and key compare as equal, and a sorted set then keeps only one of them.
	 */
	public static final Comparator<SearchMatch> byRankThenKey =  new Comparator<SearchMatch>() {
		private int compareEntries(SearchMatch dc1, SearchMatch dc2) {
			return dc1.typeRank >= dc2.typeRank ? (dc1.typeRank > dc2.typeRank ? 1 :
				(dc1.sortKey >= dc2.sortKey ? (dc1.sortKey > dc2.sortKey ? 1 :
					(dc1.contact != null && dc2.contact != null  ?
							(dc1.contact != dc2.contact ? byDisplayName.compare(dc1, dc2) : 0) : 0
					)
				 ) : -1
				)
			) : -1;
		}
		
		@Override
		public int compare(SearchMatch obj1, SearchMatch obj2) {
			return compareEntries(obj1, obj2);
		}
	};
	
	/**
	 * Orders by typeRank, then display name, ignoring sortKey.
	 */
	public static final Comparator<SearchMatch> byRank =  new Comparator<SearchMatch>() {

		private int compareEntries(SearchMatch dc1, SearchMatch dc2) {
			return dc1.typeRank < dc2.typeRank ? -1 : (dc1.typeRank > dc2.typeRank ? 1 :
				(dc1.contact != null && dc2.contact != null  ?
						(dc1.contact != dc2.contact ? byDisplayName.compare(dc1, dc2) : 0) : 0
				)
			);
		}

		@Override
		public int compare(SearchMatch obj1, SearchMatch obj2) {
			return compareEntries(obj1, obj2);
		}
	};
	
	/**
	 * Compares name keys under sortNameOrder. Ties go to the lower contact id, so distinct
	 * contacts with the same name stay apart. Both contacts must be non-null.
	 */
	public static final Comparator<SearchMatch> byDisplayName = new Comparator<SearchMatch>() {
		public int compareEntries(SearchMatch dc1, SearchMatch dc2) {
			int cmp = dc1.contact.getNameKey(sortNameOrder).compareTo(dc2.contact.getNameKey(sortNameOrder));
			return cmp == 0 ? Long.compare(dc1.contact.getId(), dc2.contact.getId()) : (cmp < 0 ? -1 : 1);
		}
		
		@Override
		public int compare(SearchMatch obj1, SearchMatch obj2) {
    		return compareEntries(obj1, obj2);
    	}
	};
	
	/**
	 * Names whose section character is '#' sort after all others. Within each group, names are
	 * ordered by the default-format name key, and equal keys by contact id descending.
	 */
	public static final Comparator<SearchMatch> byNameSection = new Comparator<SearchMatch>() {
		public int compareEntries(SearchMatch dc1, SearchMatch dc2) {
			Contact.NameFormat df = Contact.NameFormat.DEFAULT_NAME;
			String name1 = dc1.contact.getNameKey(df).getSourceString();
			String name2 = dc2.contact.getNameKey(df).getSourceString();
			char c1 = getSectionChar(name1);
			char c2 = getSectionChar(name2);
			int cmp;
			if (c1 == '#' && c2 == '#') {
				cmp = dc1.contact.getNameKey(df).compareTo(dc2.contact.getNameKey(df));
				cmp = cmp == 0 ? Long.compare(dc2.contact.getId(), dc1.contact.getId()) : cmp;
			} else if (c1 == '#') {
				cmp = 1;
			} else if (c2 == '#') {
				cmp = -1;
			} else {
				cmp = dc1.contact.getNameKey(df).compareTo(dc2.contact.getNameKey(df));
				cmp = cmp == 0 ? Long.compare(dc2.contact.getId(), dc1.contact.getId()) : cmp;
			}
			return cmp;
		}
		
		@Override
		public int compare(SearchMatch obj1, SearchMatch obj2) {
    		return compareEntries(obj1, obj2);
    	}
	};

	/**
	 * Ranks fields in the same order as SearchMatch.typeRank. OTHER gets 0 and sorts before NAME.
	 */
	public static final Comparator<SearchField> byFieldType =  new Comparator<SearchField>() {

		private int rankOfField(SearchField field) {
			switch (field) {
			case NAME:
				return 1;
			case NICKNAME:
				return 2;
			case ORGANIZATION:
				return 3;
			case PHONE:
				return 4;
			case EMAIL:
				return 5;
			case IM:
				return 6;
			case WEB:
				return 7;
			case ADDRESS:
				return 8;
			case NOTE:
				return 9;
			}
			return 0;
		}
		
		private int compareFields(SearchField dc1, SearchField dc2) {
			int rank1 = rankOfField(dc1);
			int rank2 = rankOfField(dc2);
			return rank1 < rank2 ? -1 : (rank1 > rank2 ? 1 : 0);
		}

		@Override
		public int compare(SearchField obj1, SearchField obj2) {
			return compareFields(obj1, obj2);
		}
	};

	/**
	 * Declaration order is the order collectSortedFields produces, so reordering these constants
	 * changes the order in which contact details are listed.
	 */
	public enum FieldKind {
		NONE,
		PHONE,
		MESSAGE,
		EMAIL,
		SIP,
		IM,
		WEB,
		ADDRESS,
		EVENT,
		EXTRA,
		NOTE,
		NICKNAME,
		RELATION,
		GROUPS,
		RINGTONE,
        GEO,
		Action
	}
	
	public static enum LabelType {
		PHONE_MOBILE, PHONE_HOME, PHONE_WORK,
		PHONE_RADIO, PHONE_PAGER,
		PHONE_CAR, PHONE_OTHER,
		PHONE_SIM, PHONE_SIM1, PHONE_SIM2,
		SIP, SMS, ADD_TO_CONTACTS, CONTACT,
		ADDRESS, WEB, EMAIL,
		TAP_SINGLE, TAP_DOUBLE, SWIPE_LEFT, SWIPE_RIGHT, LONG_PRESS,
		CALLS, NOTIFICATION, BACKUP, ROTATION, SPEED_DIAL,
		TEXT_SIZE, ITEM_SIZE, PHONE_FORMAT,
		APPOINTMENT, SPEAKER, VIBRA,
		DIALPAD_SIZE,
		SORT_ORDER, DISPLAY_NAME,
		TAGS,
		NOTES, 
		EVENT_OTHER, EVENT_ANNIVERSARY, EVENT_BIRTHDAY,
		RINGTONE,
		GROUPS,
		IM_SKYPE, IM_YAHOO, IM_GOOGLE, IM_AIM, IM_ICQ, IM_MSN, IM_JABBER, IM_QQ,
		EMPTY,
        GEO
	}
	
}
