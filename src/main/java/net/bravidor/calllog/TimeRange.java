/*
 * Time span tied to an account and compared by start, end and account. Hashing uses start only,
 * which stays consistent because equal ranges share a start.
 */
package net.bravidor.calllog;

import net.bravidor.engine.AccountInfo;
import net.bravidor.utils.HashUtils;

public class TimeRange {
    private long start;
    private long end;
    private AccountInfo info;

    public TimeRange(long start, long end, AccountInfo info) {
        this.start = start;
        this.end = end;
        this.info = info;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public AccountInfo getInfo() {
        return info;
    }

    @Override
    public boolean equals(Object obj) {
        // The comparison calls info.equals, so the receiving range's info must be non-null.
        return obj != null && obj instanceof TimeRange
                && start == ((TimeRange) obj).start
                && end == ((TimeRange) obj).end
                && info.equals(((TimeRange) obj).info);
    }

    @Override
    public int hashCode() {
        return HashUtils.hashLong(start);
    }

    @Override
    public String toString() {
        return "";
    }
}
