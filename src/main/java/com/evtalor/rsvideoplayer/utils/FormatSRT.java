/*
 * Parses SubRip text with one piece of state. text is null while looking for a timing line and a
 * string while collecting lines. The lines are joined with <br /> and flushed as a caption at a
 * blank line or at end of input.
 */
package com.evtalor.rsvideoplayer.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** SubRip: numbered blocks, "HH:MM:SS,mmm --> HH:MM:SS,mmm", text lines up to a blank line. */
public class FormatSRT {

    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        TimedTextObject tto = new TimedTextObject();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        String text = null;
        int start = 0, end = 0;
        while ((line = reader.readLine()) != null) {
            line = line.replace("\uFEFF", "").trim();
            if (text == null) {
                // Block numbers and any other lines without "-->" are skipped.
                if (line.contains("-->")) {
                    String[] times = line.split("-->");
                    start = time(times[0]);
                    // Only the first word after "-->" is the end time, so any settings after it
                    // are dropped.
                    end = time(times[1].trim().split(" ")[0]);
                    text = "";
                }
            } else if (line.isEmpty()) {
                tto.add(start, end, text);
                text = null;
            } else {
                text += (text.isEmpty() ? "" : "<br />") + line;
            }
        }
        if (text != null) {
            tto.add(start, end, text);
        }
        reader.close();
        return tto;
    }

    private static int time(String s) {
        String[] p = s.trim().split("[:,.]");
        // Example: "00:01:02,345" gives ((0*60+1)*60+2)*1000+345 = 62345; a '.' before the
        // milliseconds also works.
        return ((Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1])) * 60 + Integer.parseInt(p[2])) * 1000
                + Integer.parseInt(p[3]);
    }
}
