// Stands in for the backend's form handling: a small multipart/form-data parser for the parts
// Retrofit 1.9 sends (TypedString and converter-made text parts, TypedFile picture parts).
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    private static final Pattern BOUNDARY = Pattern.compile("(?i)^multipart/.*;\\s*boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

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

    /** The boundary named by a multipart Content-Type header, or null. */
    static String boundary(String contentType) {
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        return m.find() ? m.group(1) : null;
    }

    static List<Part> parse(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char, so file bytes survive the round trip
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        List<Part> parts = new ArrayList<>();
        int pos = all.indexOf(delimiter);
        while (pos >= 0 && !all.startsWith("--", pos + delimiter.length())) {
            int headersStart = all.indexOf('\n', pos) + 1;
            int next = all.indexOf("\r\n" + delimiter, headersStart);
            int headersEnd = all.indexOf("\r\n\r\n", headersStart);
            if (headersStart == 0 || next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            Part part = new Part();
            for (String line : all.substring(headersStart, headersEnd).split("\r\n")) {
                String header = new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String lower = header.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-type:")) {
                    part.contentType = header.substring(13).trim();
                } else if (lower.startsWith("content-disposition:")) {
                    part.name = find(NAME, header);
                    part.fileName = find(FILE_NAME, header);
                }
            }
            part.data = all.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
            pos = next + 2;
        }
        return parts;
    }

    private static String find(Pattern pattern, String header) {
        Matcher m = pattern.matcher(header);
        return m.find() ? m.group(1) : null;
    }
}
