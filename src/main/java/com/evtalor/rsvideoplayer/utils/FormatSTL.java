/*
 * Reads the whole stream into memory, checks the GSI header for a disk format code, then walks the
 * 128-byte TTI blocks. Printable bytes of each text field are appended across extension blocks.
 * They are flushed as one caption when a block with extension 0xff arrives, timed by that block's
 * in and out timecodes at 25 or 30 fps.
 */
package com.evtalor.rsvideoplayer.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** EBU STL (Tech 3264): a 1024-byte GSI block, then 128-byte TTI blocks. */
public class FormatSTL {

    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        is.close();
        byte[] b = out.toByteArray();
        if (b.length < 1024 || !new String(b, 3, 8, "US-ASCII").matches("STL(25|30)\\.01")) {
            throw new IOException("No EBU STL GSI block");
        }
        // Byte 6 is the digit after "STL" in the header just matched.
        int fps = b[6] == '3' ? 30 : 25;
        TimedTextObject tto = new TimedTextObject();
        StringBuilder text = new StringBuilder();
        // A trailing block shorter than 128 bytes is left out by this bound.
        for (int o = 1024; o + 128 <= b.length; o += 128) {
            int extension = b[o + 3] & 0xff;
            if (b[o + 15] != 0 || (extension >= 0xf0 && extension < 0xff)) {
                continue; // comment or user data
            }
            // Text runs from byte 16 to the block's end or its first 0x8f byte; bytes outside
            // printable ASCII, other than 0x8a, are dropped.
            for (int i = o + 16; i < o + 128 && b[i] != (byte) 0x8f; i++) {
                int c = b[i] & 0xff;
                if (c == 0x8a) {
                    text.append("<br />");
                } else if (c >= 0x20 && c < 0x7f) {
                    text.append((char) c);
                }
            }
            if (extension == 0xff) {
                // Spaces around breaks and runs of breaks collapse into one <br />, and breaks at
                // either end are removed.
                String content = text.toString().trim().replaceAll("( *<br /> *)+", "<br />")
                        .replaceAll("^<br />|<br />$", "");
                tto.add(time(b, o + 5, fps), time(b, o + 9, fps), content);
                text.setLength(0);
            }
        }
        return tto;
    }

    /** Hours, minutes, seconds, frames, one byte each. */
    private static int time(byte[] b, int o, int fps) {
        // Example at 25 fps with bytes 0, 1, 2, 12: ((0*60+1)*60+2)*1000 + 12*1000/25 = 62480.
        return ((b[o] * 60 + b[o + 1]) * 60 + b[o + 2]) * 1000 + b[o + 3] * 1000 / fps;
    }
}
