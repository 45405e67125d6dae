/*
 * Shares one single-thread executor, so submitted database tasks run one at a time, in submission
 * order.
 */
package garneRio.EduYunClient.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DBUtil {

    public static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();



}
