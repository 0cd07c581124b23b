/*
 * Unlike a device's media decoder, which opens the streams of many formats, durations here come
 * only from header fields: the mvhd box inside a top-level moov in a file whose bytes 4 to 8 read
 * ftyp, or the data chunk size divided by the fmt byte rate in a RIFF file. Any other file, one
 * under 12 bytes, or a read error gives 0 rather than failing.
 */
package com.evtalor.rsvideoplayer.device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stands for the Android device's media decoder under Robolectric: it reads a file's duration from
 * the file's own header (MP4/3GP mvhd, WAV fmt/data). Also writes tiny MP4 and WAV files for tests.
 */
public final class MediaFiles {

    /** Duration in ms from the file's header: MP4/3GP mvhd, WAV fmt/data; 0 for other files. */
    public static int duration(File file) {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            if (f.length() < 12) {
                return 0;
            }
            f.seek(4);
            String type = type(f);
            f.seek(0);
            if (type(f).equals("RIFF")) {
                return wav(f);
            }
            return type.equals("ftyp") ? mp4(f, 0, f.length()) : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    private static int mp4(RandomAccessFile f, long pos, long end) throws IOException {
        while (pos + 8 <= end) {
            f.seek(pos);
            long size = f.readInt() & 0xffffffffL;
            String type = type(f);
            long body = pos + 8;
            if (size == 1) {
                size = f.readLong();
                body += 8;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < body - pos) {
                return 0;
            }
            if (type.equals("moov")) {
                return mp4(f, body, pos + size);
            }
            if (type.equals("mvhd")) {
                int version = f.readInt() >>> 24;
                f.skipBytes(version == 1 ? 16 : 8);
                long scale = f.readInt() & 0xffffffffL;
                long units = version == 1 ? f.readLong() : f.readInt() & 0xffffffffL;
                return scale == 0 ? 0 : (int) (units * 1000 / scale);
            }
            pos += size;
        }
        return 0;
    }

    private static int wav(RandomAccessFile f) throws IOException {
        long byteRate = 0;
        long pos = 12;
        while (pos + 8 <= f.length()) {
            f.seek(pos);
            String id = type(f);
            long size = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
            if (id.equals("fmt ")) {
                f.skipBytes(8);
                byteRate = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
            } else if (id.equals("data")) {
                return byteRate == 0 ? 0 : (int) (size * 1000 / byteRate);
            }
            pos += 8 + size + (size & 1);
        }
        return 0;
    }

    private static String type(RandomAccessFile f) throws IOException {
        byte[] b = new byte[4];
        f.readFully(b);
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /** Writes an MP4 of the given duration: an ftyp box and a moov box holding a version 0 mvhd. */
    public static File writeMp4(File file, int ms) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(140);
        b.putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp41"));
        b.putInt(116).put(ascii("moov")).putInt(108).put(ascii("mvhd"));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms);
        b.putInt(0x10000).putShort((short) 0x100).position(b.position() + 10);
        b.putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
        b.position(b.position() + 24);
        b.putInt(1);
        return write(file, b.array());
    }

    /** Writes a WAV of the given duration: 8 kHz, mono, 8-bit silence. */
    public static File writeWav(File file, int ms) throws IOException {
        int data = ms * 8;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(36 + data).put(ascii("WAVEfmt ")).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put(ascii("data")).putInt(data);
        while (b.hasRemaining()) {
            b.put((byte) 0x80);
        }
        return write(file, b.array());
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
