/*
 * Holds the app's custom push-message permission name as a compile-time constant for code
 * references.
 */
package com.lorraria.push_dig;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lorraria.push_dig.permission.JPUSH_MESSAGE";
    }
}
