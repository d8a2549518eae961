package org.apache.a.a;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class d {

    /**
     * <p>Checks if a CharSequence is empty ("") or null.</p>
     *
     * <p>Nil safe</p>
     *
     * <pre>
     * d.a(null)      = true
     * d.a("")        = true
     * d.a(" ")       = false
     * d.a("bob")     = false
     * d.a("  bob  ") = false
     * </pre>
     *
     * @param cs the String to check, may be null
     * @return {@code true} if the String is empty or null
     */
    public static boolean a(final CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean a(CharSequence cs, CharSequence searchCharSequence) {
        if (cs == null || searchCharSequence == null) {
            return false;
        }
        int total = searchCharSequence.length();
        // Last start offset at which the search text still fits. Lengths 5 and 2 give offsets 0 to
        // 3. A longer search text makes this negative, so the loop never runs and the result is
        // false.
        int carrier = cs.length() - total;
        for (int i = 0; i <= carrier; i += 1) {
            if (b.a(cs, true, i, searchCharSequence, 0, total)) {
                return true;
            }
        }
        return false;
    }

    public static String[] a(String str, String separatorChars) {
        return a(str, separatorChars, -1, false);
    }

    /**
     * A max below 1 never equals start, so there is no token limit. When start reaches max, the
     * rest of the string becomes the final token. Without preserveAllTokens, runs of separators
     * are collapsed: "a,,b" split on "," gives [a, b].
     */
    private static String[] a(String str, String separatorChars, int max, boolean preserveAllTokens) {
        if (str == null) {
            return null;
        }
        int len = str.length();
        if (len == 0) {
            return a_2.c;
        }
        List<Comparable> list = new ArrayList<Comparable>();
        int mod2 = 0;
        boolean ch = false;
        int i = 0;
        int match = 0;
        int start = 1;
        // A null separator splits on any character for which Character.isWhitespace is true: "a  b
        // " gives [a, b].
        if (separatorChars == null) {
            while (i < len) {
                if (Character.isWhitespace(str.charAt(i))) {
                    // ch records that the current token holds at least one character. Only a
                    // preserving split emits empty tokens between adjacent separators.
                    if (ch || preserveAllTokens) {
                        mod2 = 1;
                        if (start++ == max) {
                            i = len;
                            mod2 = 0;
                        }
                        list.add(str.substring(match, i));
                        ch = false;
                    }
                    match = ++i;
                    continue;
                }
                mod2 = 0;
                ch = true;
                i++;
            }
        } else if (separatorChars.length() == 1) {
            int n2 = separatorChars.charAt(0);
            while (i < len) {
                if (str.charAt(i) == n2) {
                    if (ch || preserveAllTokens) {
                        mod2 = 1;
                        if (start++ == max) {
                            i = len;
                            mod2 = 0;
                        }
                        list.add(str.substring(match, i));
                        ch = false;
                    }
                    match = ++i;
                    continue;
                }
                mod2 = 0;
                ch = true;
                i++;
            }
        } else {
            while (i < len) {
                if (separatorChars.indexOf(str.charAt(i)) >= 0) {
                    if (ch || preserveAllTokens) {
                        mod2 = 1;
                        if (start++ == max) {
                            i = len;
                            mod2 = 0;
                        }
                        list.add(str.substring(match, i));
                        ch = false;
                    }
                    match = ++i;
                    continue;
                }
                mod2 = 0;
                ch = true;
                i++;
            }
        }
        // The trailing token is kept if it has characters. When preserving, an empty trailing
        // token is also kept when the string ended on a separator, as mod2 then shows.
        if (ch || preserveAllTokens && mod2 != 0) {
            list.add(str.substring(match, i));
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * A null iterator gives null and an empty one gives "". A single element goes through c.a, so
     * a lone null becomes "". With more elements, nulls are skipped but their separators remain:
     * [a, null, b] joined with "," gives "a,,b". A null separator joins with nothing between.
     */
    public static String a(Iterator<?> iterator, String separator) {
        if (iterator == null) {
            return null;
        }
        if (!iterator.hasNext()) {
            return "";
        }
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            return c.a(first);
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

    public static String a(Iterable<?> iterable, String separator) {
        if (iterable == null) {
            return null;
        }
        return d.a(iterable.iterator(), separator);
    }

}
