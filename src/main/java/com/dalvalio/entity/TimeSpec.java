package com.dalvalio.entity;

import java.io.Serializable;

/**
 * A point in time as wall-clock milliseconds together with the monotonic System.nanoTime value
 * read at the same moment; the nanos are not a fraction of the millis.
 */
public class TimeSpec implements Serializable {
    private static final long serialVersionUID = 1L;

    private long timeMillis;
    private long timeNanos;

    public TimeSpec() {
    }

    public TimeSpec(long timeMillis, long timeNanos) {
        this.timeMillis = timeMillis;
        this.timeNanos = timeNanos;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setTimeNanos(long timeNanos) {
        this.timeNanos = timeNanos;
    }
}
