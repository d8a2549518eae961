package org.apache.a.a;

import java.io.Serializable;

public class c {
    public static final a_2 a = new a_2();

    /**
     * Null becomes an empty string rather than the text "null".
     */
    @Deprecated
    public static String a(Object object) {
        if (null == object) {
            return "";
        }
        return object.toString();
    }

    public static class a_2
            implements Serializable {
        a_2() {
        }
    }
}
