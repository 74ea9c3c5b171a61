/*
 * Shares one global cached thread pool that adds threads on demand.
 */
package app.player.runtime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    public static ExecutorService executor = Executors.newCachedThreadPool();
}
