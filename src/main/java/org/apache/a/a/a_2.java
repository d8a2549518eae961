package org.apache.a.a;

// ArrayUtils (commons-lang3): EMPTY_STRING_ARRAY, the one member d.java uses.
public class a_2 {
    public static final String[] c = new String[0];
}
