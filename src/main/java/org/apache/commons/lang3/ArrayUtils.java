package org.apache.commons.lang3;

// ArrayUtils (commons-lang3): EMPTY_STRING_ARRAY, the one member StringUtils uses.
public class ArrayUtils {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
}
