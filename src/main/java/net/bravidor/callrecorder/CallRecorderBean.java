/*
 * Holds one call recording: number, call type, start and end times, duration in milliseconds,
 * audio file, and whether the adapter is playing it.
 */
package net.bravidor.callrecorder;

import java.io.File;

public class CallRecorderBean {
    public String number;
    public String type;
    public long time;
    public long endTime;
    public long duration;
    public File file;
    public boolean playing = false;

    @Override
    public String toString() {
        return "CallRecorderBean{num='" + number + "', type='" + type + "', time='" + time + "', dur=" + duration + "}";
    }
}
