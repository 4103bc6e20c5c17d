/*
 * Runs TaskStatus jobs on one process-wide cached thread pool reached through the static
 * singleton; execute runs a job without a handle, while submit returns a Future to cancel or await
 * it.
 */
package com.mivivel.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the program's tasks on a pool of background threads.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(TaskStatus<?> task) {
        pool.execute(task);
    }

    public Future<?> submit(TaskStatus<?> task) {
        return pool.submit(task);
    }
}
