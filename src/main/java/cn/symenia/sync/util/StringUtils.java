package cn.symenia.sync.util;

public class StringUtils {

    /** A copy of the values in which a missing value counts as 0. */
    public static Integer[] replaceInteger(Integer[] values) {
        if (values == null) {
            return null;
        }
        Integer[] copy = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            copy[i] = values[i] == null ? 0 : values[i];
        }
        return copy;
    }
}
