/*
 * Exposes the custom JPush permission name as a constant for code that needs it.
 */
package com.elbera.communityclient;

public final class Manifest {
    public static final class permission {
        /**
         * 自定义广播权限，用于只有应用本身才能接收JPush的广播消息
         */
        public static final String JPUSH_MESSAGE = "com.elbera.communityclient.permission.JPUSH_MESSAGE";
    }
}
