/*
 * Loads two native libraries in order, printing and swallowing any load failure.
 */
package app.player.runtime;

public class NativeLoader {
    public static void loadNativeLibraries() {
        try {
            System.loadLibrary("alivcffmpeg");
            System.loadLibrary("saasCorePlayer");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
