/*
 * Mutable holder for one call log entry's note, number, label, start and end times, timestamp,
 * count and type. It is filled through setters that do no checks and derive no values.
 */
package net.bravidor.calllog;

public class CallLogInfo {
    private String note;
    private String number;
    private String label;

    private long startTime;
    private long endTime;
    /**
     * timestamp is stored separately from startTime and endTime; no setter keeps them consistent.
     */
    private long timestamp;
    /**
     * count is a long, although the one-argument constructor takes an int.
     */
    private long count;
    /**
     * type is a plain int, and nothing in this class restricts its values.
     */
    private int type;

    public CallLogInfo(){
    }

    /**
     * Sets only count, and the int widens to the long field; the other fields keep their defaults
     * of null and zero.
     */
    public CallLogInfo(int count){
        this.count = count;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }




}
