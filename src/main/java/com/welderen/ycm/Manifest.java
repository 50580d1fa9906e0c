/*
 * Holds the push-message permission name as a string constant.
 */
package com.welderen.ycm;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.welderen.mjkd.permission.JPUSH_MESSAGE";
    }
}
