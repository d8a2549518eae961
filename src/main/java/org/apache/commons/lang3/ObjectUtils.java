/*
 * Holds a shared NULL marker object and a toString that turns null into an empty string instead of
 * throwing.
 */
package org.apache.commons.lang3;

import java.io.Serializable;

public class ObjectUtils {
    public static final Null NULL = new Null();

    @Deprecated
    public static String toString(Object object) {
        if (null == object) {
            return "";
        }
        return object.toString();
    }

    public static class Null
            implements Serializable {
        Null() {
        }
    }
}
