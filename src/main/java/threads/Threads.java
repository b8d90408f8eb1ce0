package threads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors for background work: one single-thread executor per name, and an executor that runs
 * callbacks on the main thread.
 */
public final class Threads {
    private static final Threads instance = new Threads();
    private static final Executor callbackExecutor = command -> new Handler(Looper.getMainLooper()).post(command);
    private final Map<String, ExecutorService> executors = new HashMap<>();

    private Threads() {
    }

    public static Threads getInstance() {
        return instance;
    }

    /**
     * The same name always gives the same executor, so its jobs run one after another on a thread
     * of that name.
     */
    public synchronized Executor namedExecutor(String name) {
        ExecutorService executor = executors.get(name);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            });
            executors.put(name, executor);
        }
        return executor;
    }

    public static Executor callbackExecutor() {
        return callbackExecutor;
    }
}
