/*
 * Groups call records under one list item, storing the first record alone and creating the records
 * list only when a second record arrives. The first record decides the group's contact, display
 * name and date label. getDateLabel caches the label and rebuilds it when the 24-hour setting
 * changes, and getRecordSet removes duplicates using CallRecord's equality.
 */
package net.bravidor.calllog;

import java.util.ArrayList;
import java.util.HashSet;

import net.bravidor.module.calllogs.CalllogAdapter;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.TimeUtils;

public class CallLogGroup implements CalllogAdapter.ViewTypeItem {
    private String dateLabel;
    private CallRecord firstRecord;
    private ArrayList<CallRecord> records;
    /**
     * Remembers the 24-hour setting behind the cached label, so a changed setting forces a
     * rebuild.
     */
    private boolean lastHourFormat = true;
    private boolean useRelativeDate;

    /**
     * @param useRelativeDate 是否以相对当前时间的方式格式化Date
     */
    public CallLogGroup(boolean useRelativeDate) {
        this.useRelativeDate = useRelativeDate;
    }

    public int getCount() {
        // 注意需要针对records的延迟创建情况
        return records == null ? (firstRecord == null ? 0 : 1) : records.size();
    }

    public void addRecords(ArrayList<CallRecord> records) {
        if (records.isEmpty()) return;
        // 延迟创建records
        if (this.records == null) {
            this.records = new ArrayList<>(records.size() + 4);
            // A single record stored earlier is copied in first. Otherwise the first incoming
            // record becomes firstRecord and is also added with the rest, so records always starts
            // with firstRecord.
            if (firstRecord != null) {
                this.records.add(firstRecord);
            } else {
                firstRecord = records.get(0);
            }
        }
        this.records.addAll(records);
    }

    public void addRecord(CallRecord record) {
        // Example: the first call only sets firstRecord; the second creates a list of capacity 4
        // holding firstRecord and then the new record, so getCount goes from 1 to 2.
        if (firstRecord == null) firstRecord = record;
        else {
            if (records == null) {
                records = new ArrayList<>(4);
                records.add(firstRecord);
            }
            records.add(record);
        }
    }

    public void mergeFrom(CallLogGroup group) {
        // Takes the other group's list when it has one, and otherwise its single record; an empty
        // group adds nothing.
        if (group.records != null) addRecords(group.records);
        else if (group.firstRecord != null) addRecord(group.firstRecord);
    }

    // 由于CallRecord的hashCode和equals设计问题，可以对其进行去重
    public HashSet<CallRecord> getRecordSet() {
        // When records is null the set holds only firstRecord, which is null for an empty group.
        HashSet<CallRecord> set;
        if (records != null) {
            set = new HashSet<>(records);
        } else {
            set = new HashSet<>(1);
            set.add(firstRecord);
        }
        return set;
    }

    public Contact getGroup() {
        // Needs at least one record; this method and getDisplayName read the first record.
        return getFirstRecord().getGroup();
    }

    public CallRecord getFirstRecord() {
        return firstRecord;
    }

    public String getDisplayName() {
        return getFirstRecord().getPhoneNumber();
    }

    public String getDateLabel() {
        // 缓存日期标签
        final boolean format24 = Settings2.getInstance().isFlagEnabled(Settings2.Flag.HISTORY_24_HOUR_FORMAT);
        if (dateLabel == null || lastHourFormat != format24) {
            lastHourFormat = format24;
            final CallRecord c = getFirstRecord();
            final TimeUtils.DateRange range = TimeUtils.getInstance().getDateRange(c.getDate());

            // Relative mode shows a time for recent calls and a short date otherwise. Absolute
            // mode shows a time for today, a medium date for last year's calls and a short date
            // for the rest.
            if (useRelativeDate) {
                dateLabel = TimeUtils.getInstance().isRecent(range)
                        ? TimeUtils.getInstance().formatDate(c.getDate(), format24)
                        : TimeUtils.getInstance().formatDate(c.getDate(), TimeUtils.DateStyle.SHORT);
            } else {
                if (range == TimeUtils.DateRange.TODAY) {
                    dateLabel = TimeUtils.getInstance().formatDate(c.getDate(), format24);
                } else if (range == TimeUtils.DateRange.LAST_YEAR) {
                    dateLabel = TimeUtils.getInstance().formatDate(c.getDate(), TimeUtils.DateStyle.MEDIUM);
                } else {
                    dateLabel = TimeUtils.getInstance().formatDate(c.getDate(), TimeUtils.DateStyle.SHORT);
                }
            }
        }
        return dateLabel;
    }

    @Override
    public int getViewType() {
        // Every group reports view type -1 to the adapter.
        return -1;
    }
}
