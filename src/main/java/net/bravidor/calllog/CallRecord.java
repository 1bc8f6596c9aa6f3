/*
 * Value for one call log row: id, date, duration, type, the raw number and a phone number reduced
 * to dial characters. Set membership comes from a hashCode on the call id and an equals over id,
 * date, duration, type and phone number, which CallLogGroup relies on to remove duplicates.
 * setGroup links the record to a contact and to the index of its phone entry, which
 * getFormattedNumber uses to prefer the contact's formatted form.
 */
package net.bravidor.calllog;

import android.provider.CallLog;
import android.text.TextUtils;

import java.util.Locale;

import net.bravidor.engine.ContactSearch;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.HashUtils;
import net.bravidor.utils.TimeUtils;

public final class CallRecord {
    // 此类的hashCode和equals实现对Java Collection非常重要

    private long callId;
    private long date;
    private long duration;

    // 通话记录类型，见{@link android.provider.CallLog}
    private int type = CallLog.Calls.INCOMING_TYPE;

    // 通话主记录群组
    private Contact group;
    /**
     * Stays -1 whenever no group is set, which setGroup enforces.
     */
    private int groupPosition = -1;

    // 通话记录原始信息
    private String number;
    private String phoneNumber;

    public CallRecord(long id, long date, long duration, int type, String phone, String number) {
        callId = id;
        this.date = date;
        this.duration = duration;
        this.type = type;
        // number keeps the raw value unchanged, while phoneNumber holds the stripped form.
        this.number = number;
        // phoneNumber is never null, so equals can call phoneNumber.equals without a check.
        if (phone == null) phoneNumber = "";
        else {
            // 将过滤后只有一个字符的也当做空处理
            phone = ContactSearch.stripNonDialChars(phone);
            phoneNumber = phone.length() <= 1 ? "" : phone;
        }
    }

    public String getNumber() {
        return number;
    }

    public void setGroup(Contact group, int position) {
        this.group = group;
        // A null group resets the position to -1 whatever position is passed.
        this.groupPosition = group == null ? -1 : position;
    }

    public long getCallId() {
        return callId;
    }

    public long getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * If the group's phone entry at groupPosition has the same number as this call,
     * that entry's formatted number is shown instead.
     */
    public String getFormattedNumber() {
        // 如果设置了群组，则尝试获取主要信息用于显示
        if (group != null) {
            // PHONE-kind entries are cast to PhoneEntry. A null entry or a different number falls
            // back to the prefixed phoneNumber.
            Contact.PhoneEntry entry = (Contact.PhoneEntry) group.getEntryAt(Contact.DataKind.PHONE, groupPosition);
            if (entry != null && TextUtils.equals(entry.getNumber(), phoneNumber)) {
                return entry.getFormattedNumber();
            }
        }
        return ContactSearch.applyPrefix(phoneNumber, null);
    }

    public int getType() {
        return type;
    }

    public boolean isMissed() {
        return type == CallLog.Calls.MISSED_TYPE;
    }

    @Override
    public int hashCode() {
        // Hashes only callId, one of the fields equals compares, so equal records always share a
        // hash.
        return HashUtils.hashLong(callId);
    }

    public Contact getGroup() {
        return group;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (obj instanceof CallRecord) {
            CallRecord cr = (CallRecord) obj;
            // All five stored fields must match. The group and the raw number are ignored, so the
            // same call linked to different contacts still counts as equal.
            return callId == cr.callId && date == cr.date && duration == cr.duration && type == cr.type
                    && phoneNumber.equals(cr.phoneNumber);
        }
        return false;
    }

    @Override
    public String toString() {
        // The date is formatted twice: once in short date style and once following the 24-hour
        // flag.
        return String.format(Locale.getDefault(),
                "Call: id=%d, date=%s %s, duration=%s, type=%d, phone=%s",
                callId, TimeUtils.getInstance().formatDate(date, TimeUtils.DateStyle.SHORT),
                TimeUtils.getInstance().formatDate(date, Settings2.getInstance().isFlagEnabled(Settings2.Flag.HISTORY_24_HOUR_FORMAT)),
                TimeUtils.formatDuration(duration), type, phoneNumber
        );
    }

}
