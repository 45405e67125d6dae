/*
 * One shared single-thread executor, so tasks submitted to it run one at a time, in submission
 * order.
 */
package garneRio.EduYunClient.support.db.dbdata;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DBThread {
    public static final ExecutorService SEXEC = Executors.newSingleThreadExecutor();
}
