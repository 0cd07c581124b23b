/*
 * Parses a TTML document with DOM and turns every <p>, in any namespace, into a caption. Its begin
 * and end, or begin plus dur, go through time(), which reads clock or offset values at the root's
 * ttp:frameRate, or 30 when that is absent. Its text is gathered recursively, with <br> turned
 * into <br /> and whitespace collapsed.
 */
package com.evtalor.rsvideoplayer.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** Timed Text Markup Language: each <p> with begin and end (or dur); <br/> breaks its lines. */
public class FormatTTML {

    private static final Pattern OFFSET = Pattern.compile("([\\d.]+)(h|m|s|ms)");

    public TimedTextObject parseFile(String fileName, InputStream is)
            throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Coalescing merges CDATA into the neighbouring text, so text() reads it as plain text
        // nodes.
        factory.setCoalescing(true);
        Document doc = factory.newDocumentBuilder().parse(is);
        is.close();
        // Read by qualified name, so the rate is only found when the prefix is "ttp".
        String rate = doc.getDocumentElement().getAttribute("ttp:frameRate");
        int fps = rate.isEmpty() ? 30 : Integer.parseInt(rate);
        TimedTextObject tto = new TimedTextObject();
        NodeList ps = doc.getElementsByTagNameNS("*", "p");
        for (int i = 0; i < ps.getLength(); i++) {
            Element p = (Element) ps.item(i);
            // Only a <p>'s own begin attribute is read; a <p> without one is skipped.
            if (!p.hasAttribute("begin")) {
                continue;
            }
            int start = time(p.getAttribute("begin"), fps);
            // With neither end nor dur, time("") matches no form and throws
            // IllegalArgumentException.
            int end = p.hasAttribute("end") ? time(p.getAttribute("end"), fps)
                    : start + time(p.getAttribute("dur"), fps);
            // Example: "Hello\n  <br/>\n world" becomes "Hello <br /> world" and then "Hello<br
            // />world".
            String text = text(p).replaceAll("\\s+", " ").replaceAll(" ?<br /> ?", "<br />").trim();
            tto.add(start, end, text);
        }
        return tto;
    }

    private static String text(Node node) {
        StringBuilder sb = new StringBuilder();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE) {
                sb.append(child.getNodeValue());
            } else if ("br".equals(child.getLocalName())) {
                sb.append("<br />");
            } else {
                sb.append(text(child));
            }
        }
        return sb.toString();
    }

    /** Clock time hh:mm:ss, hh:mm:ss.fff, hh:mm:ss:ff (frames) or offset time 1.5s, 200ms, 2m, 1h. */
    private static int time(String s, int fps) {
        String[] p = s.trim().split(":");
        if (p.length >= 3) {
            int ms = (Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60) * 1000
                    + (int) Math.round(Double.parseDouble(p[2]) * 1000);
            // Frames add ff*1000/fps: "00:00:01:15" at 30 fps gives 1000 + 500 = 1500.
            return p.length > 3 ? ms + Integer.parseInt(p[3]) * 1000 / fps : ms;
        }
        Matcher m = OFFSET.matcher(s.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("Bad TTML time: " + s);
        }
        String unit = m.group(2);
        int scale = unit.equals("h") ? 3600000 : unit.equals("m") ? 60000 : unit.equals("s") ? 1000 : 1;
        // "1.5s" gives 1500 and "2m" gives 120000; "200ms" matches as "ms" once "m" fails to reach
        // the end, giving 200. A two-part "01:02" is not read as a clock time and throws.
        return (int) Math.round(Double.parseDouble(m.group(1)) * scale);
    }
}
