package com.evtalor.rsvideoplayer.utils;

/** A point in a subtitle's timeline. */
public class Time {
    /**
     * Milliseconds from the start of the video.
     */
    public int mseconds;

    public Time(int mseconds) {
        this.mseconds = mseconds;
    }
}
