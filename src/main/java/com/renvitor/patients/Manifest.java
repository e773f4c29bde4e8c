/*
 * Holds one custom permission name string as a compile-time constant.
 */
package com.renvitor.patients;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.besmart.cmd.patients.permission.C2D_MESSAGE";
    }

}
