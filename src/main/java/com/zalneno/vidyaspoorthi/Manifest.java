/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.zalneno.vidyaspoorthi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalneno.vidyaspoorthi.permission.C2D_MESSAGE";
    }
}
