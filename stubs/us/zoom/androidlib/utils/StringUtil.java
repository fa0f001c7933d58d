package us.zoom.androidlib.utils;

import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Replacement for the utility library's string helpers.
 */
public class StringUtil {

    public static boolean isEmptyOrNull(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Null and empty count as the same string.
     */
    public static boolean isSameString(String one, String other) {
        return isEmptyOrNull(one) ? isEmptyOrNull(other) : one.equals(other);
    }

    /**
     * Cuts the text to fit the width, ending it with an ellipsis.
     */
    public static String ellipsize(String text, int width, TextPaint paint) {
        return TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END).toString();
    }
}
