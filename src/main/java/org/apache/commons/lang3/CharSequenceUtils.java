package org.apache.commons.lang3;

// CharSequenceUtils (commons-lang3): regionMatches, the one member StringUtils uses.
class CharSequenceUtils {
    static boolean regionMatches(CharSequence cs, boolean ignoreCase, int thisStart, CharSequence substring, int start, int length) {
        return cs.toString().regionMatches(ignoreCase, thisStart, substring.toString(), start, length);
    }
}
