/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.calnetix.gcamtour;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "com.calnetix.gateway_pga_junior.permission.C2D_MESSAGE";
  }
}
