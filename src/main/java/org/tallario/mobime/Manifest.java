/*
 * Exposes the app's message permission name as a string constant.
 */
package org.tallario.mobime;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.mobime.conectME.permission.C2D_MESSAGE";
  }
}
