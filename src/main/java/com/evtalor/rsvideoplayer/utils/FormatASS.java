/*
 * Reads an Advanced/SubStation Alpha script line by line into a TimedTextObject, tracking whether
 * the current section is [Events] and which field names its Format line gave. Each Dialogue line
 * is split into that many fields. Start and End become milliseconds, and Text loses its braced
 * override blocks and gets HTML line breaks.
 */
package com.evtalor.rsvideoplayer.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Advanced/SubStation Alpha: the Dialogue lines of [Events], fields named by its Format line. */
public class FormatASS {

    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        TimedTextObject tto = new TimedTextObject();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        boolean events = false;
        String[] format = null;
        while ((line = reader.readLine()) != null) {
            line = line.replace("\uFEFF", "").trim();
            if (line.startsWith("[")) {
                // Any other section header turns events off, so a Format line in a style section
                // is ignored.
                events = line.equalsIgnoreCase("[Events]");
            } else if (events && line.startsWith("Format:")) {
                // Each name keeps its spaces here; they are trimmed at lookup time.
                format = line.substring(7).split(",");
            } else if (events && format != null && line.startsWith("Dialogue:")) {
                // The Text field is last, so the split stops there and leaves its commas alone.
                String[] values = line.substring(9).split(",", format.length);
                int start = 0, end = 0;
                String text = "";
                for (int i = 0; i < format.length; i++) {
                    String field = format[i].trim();
                    if (field.equals("Start")) {
                        start = time(values[i]);
                    } else if (field.equals("End")) {
                        end = time(values[i]);
                    } else if (field.equals("Text")) {
                        // Both \N and \n become <br />.
                        text = values[i].trim().replaceAll("\\{[^}]*\\}", "")
                                .replace("\\N", "<br />").replace("\\n", "<br />");
                    }
                }
                tto.add(start, end, text);
            }
        }
        reader.close();
        // A file with no Format line under [Events] is rejected rather than returned empty.
        if (format == null) {
            throw new IOException("No [Events] section with a Format line");
        }
        return tto;
    }

    /** H:MM:SS.cc */
    private static int time(String s) {
        String[] p = s.trim().split(":");
        // Example: "0:01:02.50" gives (0*3600 + 1*60)*1000 + round(2.50*1000) = 62500.
        return (Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60) * 1000
                + (int) Math.round(Double.parseDouble(p[2]) * 1000);
    }
}
