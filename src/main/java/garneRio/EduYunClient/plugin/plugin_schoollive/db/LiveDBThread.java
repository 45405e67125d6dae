/*
 * Holds one single-thread executor, so live-database tasks run one at a time in submission order.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveDBThread {
    public static final ExecutorService LIVE_SEXEC = Executors.newSingleThreadExecutor();
}
