// Stands in for the backend's form handling: a small multipart/form-data parser for the parts
// Retrofit 1.9 sends (TypedString and converter-made text parts, TypedFile picture parts).
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Multipart {

    /** One part: its form name, file name (null for a field), content type and bytes. */
    static final class Part {
        String name;
        String fileName;
        String contentType = "text/plain";
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private Multipart() {
    }

    /** Returns the boundary named by a multipart Content-Type header, or null. */
    static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                return p.substring(9).replace("\"", "");
            }
        }
        return null;
    }

    static List<Part> parse(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLine(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            // the CRLF before the delimiter belongs to the delimiter
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            parts.add(part(body, start, end));
            pos = next;
        }
        return parts;
    }

    private static Part part(byte[] body, int start, int end) {
        Part part = new Part();
        int pos = start;
        while (pos < end) {
            int lineEnd = skipLine(body, pos);
            String line = new String(body, pos, lineEnd - pos, StandardCharsets.UTF_8).trim();
            pos = lineEnd;
            if (line.isEmpty()) {
                break; // headers end at the blank line
            }
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String header = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (header.equals("content-type")) {
                part.contentType = value;
            } else if (header.equals("content-disposition")) {
                part.name = param(value, "name");
                part.fileName = param(value, "filename");
            }
        }
        part.data = new byte[Math.max(0, end - pos)];
        System.arraycopy(body, pos, part.data, 0, part.data.length);
        return part;
    }

    private static String param(String header, String key) {
        for (String p : header.split(";")) {
            String t = p.trim();
            if (t.startsWith(key + "=")) {
                return t.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    /** Index just after the next LF at or after pos (or the end). */
    private static int skipLine(byte[] b, int pos) {
        while (pos < b.length && b[pos] != '\n') {
            pos++;
        }
        return Math.min(pos + 1, b.length);
    }

    private static int indexOf(byte[] b, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= b.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (b[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
