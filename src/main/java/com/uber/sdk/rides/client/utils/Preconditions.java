/*
 * Static guard helpers that throw when a check fails and otherwise return the checked value, so a
 * call can wrap an assignment.
 */
package com.uber.sdk.rides.client.utils;

import java.util.Collection;

/**
 * Simple precondition library.
 */
public class Preconditions {

  public static void checkState(boolean expression, String errorMessage) {
    if (!expression) {
      throw new IllegalStateException(errorMessage);
    }
  }

  public static <T> T checkNotNull(T object, String errorMessage) {
    if (object == null) {
      throw new NullPointerException(errorMessage);
    }

    return object;
  }

  public static <T> Collection<T> checkNotEmpty(Collection<T> collection, String message) {
    // A null collection fails the same way as an empty one, with IllegalStateException rather than
    // NullPointerException.
    checkState(collection != null && !collection.isEmpty(), message);
    return collection;
  }
}
