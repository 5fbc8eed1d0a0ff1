/*
 * Holds the app's custom permission names as string constants inside a nested permission class.
 */
package com.brasalix.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brasalix.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.brasalix.app.permission.MAPS_RECEIVE";
    }
}
