/*
 * Holds one process-wide static boolean flag, false until some code sets it.
 */
package com.common.app;

public class AppFlags {
    public static boolean enabled;
}
