/*
 * Holds the app's custom C2D_MESSAGE permission name, used when registering broadcast receivers.
 */
package com.lanlaria.zingclubfreeapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanlaria.zingclubfreeapp.permission.C2D_MESSAGE";
    }
}
