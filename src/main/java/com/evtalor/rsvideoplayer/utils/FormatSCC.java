/*
 * Decodes SCC captions word by word. Each line's timecode gives the frame of its first word, and
 * every later word takes one more frame. Printable bytes go into a buffer only while loading.
 * Control codes switch loading, clear the buffer, add a break on a row change, or end the caption
 * on display and show the buffer as the next one. That caption's end is the frame of the next such
 * code, or of the last word in the file.
 */
package com.evtalor.rsvideoplayer.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Scenarist SCC: lines of a timecode and CEA-608 words, read as pop-on captions. Frames run at
 * 29.97 fps; a ';' timecode counts them drop frame.
 */
public class FormatSCC {

    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.replace("\uFEFF", "").trim().startsWith("Scenarist_SCC")) {
            throw new IOException("No Scenarist_SCC header");
        }
        TimedTextObject tto = new TimedTextObject();
        StringBuilder buffer = new StringBuilder();
        String shown = null;
        // last holds the previous control word, so a repeated one acts once; row is the row of the
        // last address code.
        int shownStart = 0, frame = 0, last = -1, row = -1;
        boolean loading = false;
        while ((line = reader.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            frame = frames(words[0]);
            for (int i = 1; i < words.length; i++, frame++) {
                // The mask clears the top bit of each byte, so a word with those bits set compares
                // equal to its plain code.
                int word = Integer.parseInt(words[i], 16) & 0x7f7f;
                int b1 = word >> 8, b2 = word & 0x7f;
                if (b1 < 0x10 || b1 > 0x1f) {
                    last = -1;
                    if (loading) {
                        // Bytes below 0x20 add nothing to the text.
                        if (b1 >= 0x20) buffer.append((char) b1);
                        if (b2 >= 0x20) buffer.append((char) b2);
                    }
                    continue;
                }
                // A control word sent twice in a row acts once; clearing last lets a third copy
                // act again.
                if (word == last) {
                    last = -1;
                    continue;
                }
                last = word;
                // Example: 0x1c2f and 0x142f both give 0x142f.
                int code = word & 0x77ff; // the same code on either channel
                if (code == 0x1420) {
                    loading = true;
                } else if ((code >= 0x1425 && code <= 0x1427) || code == 0x1429) {
                    loading = false; // roll-up or paint-on: not pop-on
                } else if (code == 0x142e) {
                    buffer.setLength(0);
                } else if (code == 0x142c || code == 0x142f) {
                    // The caption on display ends at this word's frame; 0x142c only ends it, while
                    // 0x142f also shows the loaded buffer from this frame.
                    if (shown != null) {
                        tto.add(shownStart, ms(frame), shown);
                        shown = null;
                    }
                    if (code == 0x142f) {
                        shown = buffer.toString();
                        shownStart = ms(frame);
                        buffer.setLength(0);
                    }
                } else if (b2 >= 0x40 && (code >> 8) <= 0x17) {
                    // Preamble address code: a row other than the last one starts a new line.
                    int newRow = (code & 0x0700) | (b2 & 0x20);
                    if (loading && buffer.length() > 0 && newRow != row) buffer.append("<br />");
                    row = newRow;
                }
            }
        }
        if (shown != null) {
            tto.add(shownStart, ms(frame), shown);
        }
        reader.close();
        return tto;
    }

    private static int frames(String timecode) {
        String[] p = timecode.split("[:;]");
        int minutes = Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
        int frames = (minutes * 60 + Integer.parseInt(p[2])) * 30 + Integer.parseInt(p[3]);
        // Drop-frame example "00:01:00;02": minutes 1, frames (1*60+0)*30+2 = 1802, less 2*(1-0),
        // gives 1800; two frame numbers drop each minute except every tenth.
        return timecode.indexOf(';') >= 0 ? frames - 2 * (minutes - minutes / 10) : frames;
    }

    private static int ms(int frames) {
        // Counts at 30000/1001 frames per second: 1800 frames give 1800*1001/30 = 60060 ms. The
        // long product keeps large counts from overflowing.
        return (int) (frames * 1001L / 30);
    }
}
