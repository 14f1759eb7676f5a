/*
 * Small static helpers: a null guard that returns its argument, an emptiness test that treats null
 * as empty, and String.format.
 */
package cn.com.sydadex.utils;

import java.util.Collection;

public class Utils {

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String format(String format, Object... args) {
        // Uses the device's default locale for numbers and dates.
        return String.format(format, args);
    }
}
