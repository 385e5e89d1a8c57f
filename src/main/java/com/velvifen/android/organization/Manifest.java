/*
 * Declares one string constant naming a custom permission under this app's package.
 */
package com.velvifen.android.organization;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.velvifen.android.organization.permission.JPUSH_MESSAGE";

    }
}
