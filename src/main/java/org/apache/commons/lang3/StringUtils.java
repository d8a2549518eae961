package org.apache.commons.lang3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StringUtils {

    /**
     * <p>Checks if a CharSequence is empty ("") or null.</p>
     *
     * <p>Nil safe</p>
     *
     * <pre>
     * StringUtils.isEmpty(null)      = true
     * StringUtils.isEmpty("")        = true
     * StringUtils.isEmpty(" ")       = false
     * StringUtils.isEmpty("bob")     = false
     * StringUtils.isEmpty("  bob  ") = false
     * </pre>
     *
     * @param cs the String to check, may be null
     * @return {@code true} if the String is empty or null
     */
    public static boolean isEmpty(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean containsIgnoreCase(CharSequence cs, CharSequence searchCharSequence) {
        if (cs == null || searchCharSequence == null) {
            return false;
        }
        int searchLength = searchCharSequence.length();
        // Last start offset at which the search text still fits. Lengths 5 and 2 give offsets 0 to
        // 3. A longer search text makes this negative, so the loop never runs and the result is
        // false.
        int lastStart = cs.length() - searchLength;
        for (int i = 0; i <= lastStart; i += 1) {
            if (CharSequenceUtils.regionMatches(cs, true, i, searchCharSequence, 0, searchLength)) {
                return true;
            }
        }
        return false;
    }

    public static String[] split(String str, String separatorChars) {
        return splitWorker(str, separatorChars, -1, false);
    }

    /**
     * A max below 1 never equals sizePlus1, so there is no token limit. When sizePlus1 reaches max,
     * the rest of the string becomes the final token. Without preserveAllTokens, runs of separators
     * are collapsed: "a,,b" split on "," gives [a, b].
     */
    private static String[] splitWorker(String str, String separatorChars, int max, boolean preserveAllTokens) {
        if (str == null) {
            return null;
        }
        int len = str.length();
        if (len == 0) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        List<String> list = new ArrayList<String>();
        int lastMatch = 0;
        boolean match = false;
        int i = 0;
        int tokenStart = 0;
        int sizePlus1 = 1;
        // A null separator splits on any character for which Character.isWhitespace is true: "a  b
        // " gives [a, b].
        if (separatorChars == null) {
            while (i < len) {
                if (Character.isWhitespace(str.charAt(i))) {
                    // match records that the current token holds at least one character. Only a
                    // preserving split emits empty tokens between adjacent separators.
                    if (match || preserveAllTokens) {
                        lastMatch = 1;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = 0;
                        }
                        list.add(str.substring(tokenStart, i));
                        match = false;
                    }
                    tokenStart = ++i;
                    continue;
                }
                lastMatch = 0;
                match = true;
                i++;
            }
        } else if (separatorChars.length() == 1) {
            int sep = separatorChars.charAt(0);
            while (i < len) {
                if (str.charAt(i) == sep) {
                    if (match || preserveAllTokens) {
                        lastMatch = 1;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = 0;
                        }
                        list.add(str.substring(tokenStart, i));
                        match = false;
                    }
                    tokenStart = ++i;
                    continue;
                }
                lastMatch = 0;
                match = true;
                i++;
            }
        } else {
            while (i < len) {
                if (separatorChars.indexOf(str.charAt(i)) >= 0) {
                    if (match || preserveAllTokens) {
                        lastMatch = 1;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = 0;
                        }
                        list.add(str.substring(tokenStart, i));
                        match = false;
                    }
                    tokenStart = ++i;
                    continue;
                }
                lastMatch = 0;
                match = true;
                i++;
            }
        }
        // The trailing token is kept if it has characters. When preserving, an empty trailing
        // token is also kept when the string ended on a separator, as lastMatch then shows.
        if (match || preserveAllTokens && lastMatch != 0) {
            list.add(str.substring(tokenStart, i));
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * A null iterator gives null and an empty one gives "". A single element goes through
     * ObjectUtils.toString, so a lone null becomes "". With more elements, nulls are skipped but their separators remain:
     * [a, null, b] joined with "," gives "a,,b". A null separator joins with nothing between.
     */
    public static String join(Iterator<?> iterator, String separator) {
        if (iterator == null) {
            return null;
        }
        if (!iterator.hasNext()) {
            return "";
        }
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            return ObjectUtils.toString(first);
        }
        StringBuilder buf = new StringBuilder(256);
        if (first != null) {
            buf.append(first);
        }
        while (iterator.hasNext()) {
            if (separator != null) {
                buf.append(separator);
            }
            Object obj = iterator.next();
            if (obj == null) continue;
            buf.append(obj);
        }
        return buf.toString();
    }

    public static String join(Iterable<?> iterable, String separator) {
        if (iterable == null) {
            return null;
        }
        return join(iterable.iterator(), separator);
    }

}
