package org.apache.a.a;

// CharSequenceUtils (commons-lang3): regionMatches, the one member d.java uses.
class b {
    static boolean a(CharSequence cs, boolean ignoreCase, int thisStart, CharSequence substring, int start, int length) {
        return cs.toString().regionMatches(ignoreCase, thisStart, substring.toString(), start, length);
    }
}
