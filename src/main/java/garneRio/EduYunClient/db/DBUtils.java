/*
 * Shares one single-thread executor, so queued database tasks run one at a time, in order.
 */
package garneRio.EduYunClient.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DBUtils {
          /**
           * 单线程执行数据库操作
           */
          public static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();
}
