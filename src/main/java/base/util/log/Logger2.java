package base.util.log;

import android.util.Log;

/**
 * The app's one debug logger. Messages go to android.util.Log under the tag "Logger2" (or the
 * caller's tag) while the level is FULL; App sets the level at start.
 */
public class Logger2 {

    public enum Level {
        NONE, FULL
    }

    private static final String TAG = "Logger2";
    private static final Logger2 INSTANCE = new Logger2();

    private volatile Level level = Level.FULL;

    public static Logger2 getInstance() {
        return INSTANCE;
    }

    public void setLevel(Level level) {
        this.level = level == null ? Level.NONE : level;
    }

    public Level getLevel() {
        return level;
    }

    private static boolean enabled() {
        return INSTANCE.level == Level.FULL;
    }

    public static void log(String message) {
        if (enabled()) Log.d(TAG, String.valueOf(message));
    }

    public static void a(String message) {
        log(message);
    }

    public static void debug(String message) {
        log(message);
    }

    public static void b(String tag, String message) {
        if (enabled()) Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        if (enabled()) Log.e(tag, String.valueOf(message));
    }
}
