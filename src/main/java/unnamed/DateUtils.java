/*
 * Builds a new US-locale SimpleDateFormat on each call, so instances are never shared.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    public static SimpleDateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }
}
