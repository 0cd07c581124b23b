package com.evtalor.rsvideoplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class SubtitleFormatsTest {

    /** Picks the parser by extension as the players do. */
    private static TimedTextObject parse(String ext, byte[] data) throws Exception {
        InputStream is = new ByteArrayInputStream(data);
        if (ext.equals("srt")) return new FormatSRT().parseFile("sample.srt", is);
        if (ext.equals("ass")) return new FormatASS().parseFile("sample.ass", is);
        if (ext.equals("scc")) return new FormatSCC().parseFile("sample.scc", is);
        if (ext.equals("stl")) return new FormatSTL().parseFile("sample.stl", is);
        return new FormatTTML().parseFile("sample.ttml", is);
    }

    /** The captions in map order, one "start-end content" line each. */
    private static String dump(TimedTextObject tto) {
        StringBuilder sb = new StringBuilder();
        for (Caption c : tto.captions.values()) {
            sb.append(c.start.mseconds).append('-').append(c.end.mseconds).append(' ').append(c.content).append('\n');
        }
        return sb.toString();
    }

    private static String parse(String ext, String text) throws Exception {
        return dump(parse(ext, text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void srtWithBomAndCrlfKeepsEqualStartsInTimeOrder() throws Exception {
        String srt = "\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nHello\r\nworld\r\n\r\n"
                + "2\r\n00:00:01,000 --> 00:00:03,000\r\n<i>Same start</i>\r\n\r\n"
                + "3\r\n00:00:00,500 --> 00:00:00,900\r\nFirst\r\n";
        assertEquals("500-900 First\n1000-2500 Hello<br />world\n1000-3000 <i>Same start</i>\n", parse("srt", srt));
    }

    @Test
    public void assReadsEventsByFormatLine() throws Exception {
        String ass = "[Script Info]\nTitle: x\n\n[V4+ Styles]\nFormat: Name, Fontname\nStyle: Default,Arial\n\n"
                + "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Comment: 0,0:00:00.00,0:00:01.00,Default,,0,0,0,,ignored\n"
                + "Dialogue: 0,0:00:03.50,0:00:05.00,Default,,0,0,0,,{\\i1}One, two{\\i0}\\Nthree\n"
                + "Dialogue: 0,0:00:01.00,0:00:02.25,Default,,0,0,0,,Hi\\nthere\n";
        assertEquals("1000-2250 Hi<br />there\n3500-5000 One, two<br />three\n", parse("ass", ass));
    }

    @Test
    public void ttmlReadsClockAndOffsetTimes() throws Exception {
        String ttml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\""
                + " ttp:frameRate=\"25\"><body><div>\n"
                + "<p begin=\"00:00:01.500\" end=\"00:00:03:05\">Line one<br/>\n  line <span>two</span></p>\n"
                + "<p begin=\"4s\" dur=\"200ms\">Offset</p>\n"
                + "<p begin=\"1m\" end=\"0.02h\">Minutes</p>\n"
                + "<p begin=\"00:00:00\" end=\"00:00:01\">Zero</p>\n"
                + "</div></body></tt>\n";
        assertEquals("0-1000 Zero\n1500-3200 Line one<br />line two\n4000-4200 Offset\n60000-72000 Minutes\n",
                parse("ttml", ttml));
    }

    @Test
    public void sccPopOnCaptionsWithDoubledCodesAndDropFrame() throws Exception {
        // RCL, ENM, PAC row 14, "Hello", PAC row 15, "World", EOC: each code sent twice.
        String scc = "Scenarist_SCC V1.0\n\n"
                + "00:00:01:00\t9420 9420 94ae 94ae 9452 9452 c8e5 ecec ef80 94f2 94f2 d7ef f2ec e480 942f 942f\n\n"
                + "00:00:02:00\t9420 9420 94ae 94ae 9470 9470 c1c1 942f 942f\n\n"
                + "00:01:00;02\t942c 942c\n";
        // EOC at frames 44 and 67, EDM at drop-frame 00:01:00;02 = frame 1800; 1001/30 ms a frame.
        assertEquals("1468-2235 Hello<br />World\n2235-60060 AA\n", parse("scc", scc));
    }

    /** Writes a TTI block: "\n" in text is 0x8A, the rest of the text field is 0x8F. */
    private static void tti(ByteArrayOutputStream out, int ebn, int comment, int[] in, int[] end, String text) {
        byte[] b = new byte[128];
        b[3] = (byte) ebn;
        for (int i = 0; i < 4; i++) {
            b[5 + i] = (byte) in[i];
            b[9 + i] = (byte) end[i];
        }
        b[15] = (byte) comment;
        Arrays.fill(b, 16, 128, (byte) 0x8f);
        for (int i = 0; i < text.length(); i++) {
            b[16 + i] = (byte) (text.charAt(i) == '\n' ? 0x8a : text.charAt(i));
        }
        out.write(b, 0, 128);
    }

    @Test
    public void stlJoinsExtensionBlocksAndSkipsComments() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] gsi = new byte[1024];
        Arrays.fill(gsi, (byte) ' ');
        System.arraycopy("850STL25.01".getBytes(StandardCharsets.US_ASCII), 0, gsi, 0, 11);
        out.write(gsi, 0, 1024);
        int[] in1 = {0, 0, 1, 12}, out1 = {0, 0, 3, 0};
        tti(out, 0x00, 0, in1, out1, "Hello\n");
        tti(out, 0xff, 0, in1, out1, "world");
        tti(out, 0xff, 1, new int[] {0, 0, 2, 0}, new int[] {0, 0, 3, 0}, "a comment");
        tti(out, 0xff, 0, new int[] {0, 0, 4, 0}, new int[] {0, 0, 5, 5}, "\r\u000b\u000bBye \n\n");
        assertEquals("1480-3000 Hello<br />world\n4000-5200 Bye\n", dump(parse("stl", out.toByteArray())));
    }

    @Test
    public void malformedTimesAndMissingSectionsThrow() {
        String[][] cases = {
            {"srt", "1\n00:00:0x,000 --> 00:00:02,000\nHi\n"},
            {"ass", "[Script Info]\nTitle: no events\n"},
            {"ttml", "<tt><body><p begin=\"soon\" end=\"2s\">Hi</p></body></tt>"},
            {"scc", "00:00:01:00\t9420 942f\n"},
            {"stl", "too short"},
        };
        for (String[] c : cases) {
            try {
                parse(c[0], c[1]);
                fail(c[0] + " parsed: " + c[1]);
            } catch (Exception expected) {
                // the players catch it and show no subtitle
            }
        }
    }
}
