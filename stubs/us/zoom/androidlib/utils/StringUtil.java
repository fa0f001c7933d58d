package us.zoom.androidlib.utils;

/**
 * Replacement for the utility library's string helpers.
 */
public class StringUtil {

    public static boolean isEmptyOrNull(String text) {
        return text == null || text.isEmpty();
    }
}
