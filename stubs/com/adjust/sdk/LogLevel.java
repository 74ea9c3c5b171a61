/*
 * Stand-in for com.adjust.sdk.LogLevel (Adjust attribution SDK, not served here): how much the
 * stand-in Adjust writes to the log.
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, SUPRESS
}
