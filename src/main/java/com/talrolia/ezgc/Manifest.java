/*
 * Keeps two permission names as string constants in a nested permission class, so code can use
 * them by field name.
 */
package com.talrolia.ezgc;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.talrolia.ezgc.permission.JPUSH_MESSAGE";
    }
}
