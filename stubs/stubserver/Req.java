/*
 * Part of the stand-in for the app's backend HTTP server (see StubServer): one parsed request.
 * Reads the parameters the way loopj's AsyncHttpClient sends them: query string (GET), an
 * application/x-www-form-urlencoded body, or a multipart/form-data body whose parts carry a name
 * and, for uploaded files, a filename.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Req {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** An uploaded file part. */
    static class Upload {
        final String name;
        final String fileName;
        final byte[] data;

        Upload(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** First value of each parameter. */
    final Map<String, String> params = new LinkedHashMap<String, String>();
    /** File parts in the order sent. */
    final List<Upload> files = new ArrayList<Upload>();

    Req(HttpExchange ex) throws IOException {
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1));
            }
        } else {
            parseUrlEncoded(new String(body, UTF8));
        }
    }

    private void put(String name, String value) {
        if (!params.containsKey(name)) {
            params.put(name, value);
        }
    }

    private void parseUrlEncoded(String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(LATIN1);
        byte[] headEnd = "\r\n\r\n".getBytes(LATIN1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2;
            int h = indexOf(body, headEnd, start);
            if (h >= 0 && h + 4 <= end) {
                String headers = new String(body, start, h - start, UTF8);
                byte[] data = Arrays.copyOfRange(body, h + 4, end);
                Matcher n = NAME.matcher(headers);
                Matcher f = FILENAME.matcher(headers);
                if (n.find()) {
                    if (f.find()) {
                        if (data.length > 0) {
                            files.add(new Upload(n.group(1), f.group(1), data));
                        }
                    } else {
                        put(n.group(1), new String(data, UTF8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
