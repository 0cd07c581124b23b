package com.evtalor.rsvideoplayer.utils;

import java.util.TreeMap;

/** The captions of a subtitle file, keyed by start in milliseconds so values() run in time order. */
public class TimedTextObject {
    public TreeMap<Integer, Caption> captions = new TreeMap<Integer, Caption>();

    /** Adds a caption; a key already taken by an equal start moves on by one, so both are kept. */
    void add(int start, int end, String content) {
        Caption caption = new Caption();
        caption.start = new Time(start);
        caption.end = new Time(end);
        caption.content = content;
        int key = start;
        // Two captions starting at 5000 are stored under 5000 and 5001, so they keep the order
        // they were added in. A caption that really starts at 5001 then moves to 5002.
        while (captions.containsKey(key)) {
            key++;
        }
        // The stored start still holds the original value; only the map key moves.
        captions.put(key, caption);
    }
}
