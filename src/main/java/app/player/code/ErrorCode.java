/*
 * Holds one shared integer error code constant, 9001.
 */
package app.player.code;

public final class ErrorCode {
    public static final Integer errorCode = 9001;    /** !< 错误码 */
}
