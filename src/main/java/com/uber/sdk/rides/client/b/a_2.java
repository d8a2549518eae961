package com.uber.sdk.rides.client.b;

import java.util.Collection;

/**
 * Simple precondition library.
 */
public class a_2 {

  public static void a(boolean expression, String errorMessage) {
    if (!expression) {
      throw new IllegalStateException(errorMessage);
    }
  }

  public static <T> T a(T object, String errorMessage) {
    if (object == null) {
      throw new NullPointerException(errorMessage);
    }

    return object;
  }

  /**
   * Both null and empty collections fail with IllegalStateException, not the NullPointerException
   * the single-object check throws.
   */
  public static <T> Collection<T> a(Collection<T> collection, String message) {
    a(collection != null && !collection.isEmpty(), message);
    return collection;
  }
}
