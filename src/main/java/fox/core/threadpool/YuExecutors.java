package fox.core.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fox.core.util.LogHelper;

/**
 * The app's background threads; each task runs under a name that tells what it does.
 */
public class YuExecutors {
    private static final YuExecutors instance = new YuExecutors();
    /**
     * A cached pool creates threads as needed and reuses idle ones, so tasks never wait in a
     * queue.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static YuExecutors getInstance() {
        return instance;
    }

    public void execute(Runnable task, String name) {
        pool.execute(() -> {
            // The name stays on the pooled thread until its next task renames it.
            Thread.currentThread().setName("yu-" + name);
            try {
                task.run();
            } catch (RuntimeException e) {
                LogHelper.err(YuExecutors.class, name + " failed: " + e);
            }
        });
    }
}
