/*
 * Immutable value object holding one long start value and two int hour fields, all set by the
 * constructor.
 */
package com.mg.smplan;

public final class TimeRange {
    public final long startMillis;
    public final int startHour;
    public final int endHour;

    public TimeRange(long startMillis, int startHour, int endHour) {
        this.startMillis = startMillis;
        this.startHour = startHour;
        this.endHour = endHour;
    }
}
