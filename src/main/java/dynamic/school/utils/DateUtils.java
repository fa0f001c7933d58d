/*
 * Gives today's date in the device's default time zone. Locale.US keeps the digits in ASCII
 * whatever the device locale.
 */
package dynamic.school.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Today as yyyy-MM-dd, the date format the school server takes.
     */
    public String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
