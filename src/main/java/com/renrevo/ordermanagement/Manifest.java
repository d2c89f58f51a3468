/*
 * Holds the app's custom permission name as a constant string, grouped in a nested permission
 * class.
 */
package com.renrevo.ordermanagement;

public final class Manifest {
  public static final class permission {
    /**
     * permission to receive MAPS
     */
    public static final String MAPS_RECEIVE="com.renrevo.ordermanagement.permission.MAPS_RECEIVE";
  }
}
