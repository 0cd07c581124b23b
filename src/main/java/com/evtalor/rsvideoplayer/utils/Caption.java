package com.evtalor.rsvideoplayer.utils;

/** One caption: shown from start to end; content is HTML, lines joined by "<br />". */
public class Caption {
    /**
     * Both times are set by TimedTextObject.add; a Caption made any other way starts with them
     * null.
     */
    public Time start;
    public Time end;
    public String content = "";
}
