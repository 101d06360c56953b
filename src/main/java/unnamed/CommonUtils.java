/*
 * Static helpers for locale-fixed formatting, numeric version comparison, IPv4 validation and
 * reading a whole stream as UTF-8 text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Pattern;

public class CommonUtils {
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public static String formatString(String format, Object... args) {
        // Locale.US keeps digits and decimal points the same whatever the device locale is.
        return String.format(Locale.US, format, args);
    }

    /** Compares dotted versions part by part as numbers: negative, 0 or positive. */
    public static int compareVersion(String first, String second, String separator) {
        String[] a = first.split(Pattern.quote(separator));
        String[] b = second.split(Pattern.quote(separator));
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as 0, so "1.2" equals "1.2.0"; compareVersion("1.10", "1.9",
            // ".") compares 10 with 9 and is positive; a non-numeric part throws
            // NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    public static boolean isValidIp(String address) {
        return address != null && IPV4.matcher(address).matches();
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // A read returning 0 ends the loop just as -1 does.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
