/*
 * Holds the app's custom push-message permission name as a constant that code can reference.
 */
package com.branonor.gzdj.app;

public final class Manifest {

    public static final class permission {
        /**
         * 极光推送权限码
         */
        public static final String JPUSH_MESSAGE =
                "com.branonor.gzdj.app.permission.JPUSH_MESSAGE";
    }
}
