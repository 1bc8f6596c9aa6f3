/*
 * Exposes a name and a count through getters; position is package-visible and starts at zero.
 */
package net.bravidor.calllog;

public class CallLogSummary {
    private String name;
    private long count;
    int position = 0;

    public String getName() {
        return name;
    }

    public long getCount() {
        return count;
    }
}
