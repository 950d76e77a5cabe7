/*
 * Runs countdowns by key on one daemon scheduler thread, created lazily, each ticking once a
 * second until it reaches zero. delayRun registers a TDelayTask in the map and schedules tick.
 * tick decrements under the instance lock but calls the callback outside it, so a callback can
 * call back into this class without blocking on the lock. Removing, replacing or finishing a task
 * sets its cancelled flag and cancels its future, because a tick already queued would otherwise
 * still fire. destroy shuts the thread down; the next delayRun creates a new one.
 */
package com.xxx.sdk.utils;

import com.xxx.sdk.core.log.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Countdowns by key. Each second onLeftTimeChanged gets the seconds left; at 0, run() is called
 * once. Callbacks come on the timer thread.
 */
public class GlobalTimer {

    public interface TTimerRunnable {
        void run();

        void onLeftTimeChanged(TDelayTask task);
    }

    public static class TDelayTask {
        /**
         * Public and mutable: onLeftTimeChanged reads it, and tick decrements it under the
         * GlobalTimer lock.
         */
        public int leftSecs;

        private final String key;
        private final TTimerRunnable runnable;
        private ScheduledFuture<?> future;
        /**
         * Read at the start of each tick, so a run after cancellation does nothing.
         */
        private boolean cancelled;

        TDelayTask(String key, int leftSecs, TTimerRunnable runnable) {
            this.key = key;
            this.leftSecs = leftSecs;
            this.runnable = runnable;
        }
    }

    private static GlobalTimer instance;

    private final Map<String, TDelayTask> tasks = new HashMap<String, TDelayTask>();
    private ScheduledExecutorService executor;

    private GlobalTimer() {
    }

    public static synchronized GlobalTimer getInstance() {
        if (instance == null) {
            instance = new GlobalTimer();
        }
        return instance;
    }

    /**
     * Starts a countdown of secs seconds under key, replacing any countdown with the same key.
     */
    public synchronized void delayRun(String key, int secs, TTimerRunnable runnable) {
        remove(key);
        final TDelayTask task = new TDelayTask(key, secs, runnable);
        tasks.put(key, task);
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "xsdk-timer");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        // With a positive count the first tick comes after one second; with 0 or less it fires at
        // once and finishes. E.g. secs=3: ticks at 1s and 2s call onLeftTimeChanged with 2 and 1,
        // and the tick at 3s calls run().
        long initialDelay = secs > 0 ? 1 : 0;
        task.future = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick(task);
            }
        }, initialDelay, 1, TimeUnit.SECONDS);
    }

    /**
     * Cancels the countdown of key without calling run(). An unknown key is ignored.
     */
    public synchronized void remove(String key) {
        TDelayTask task = tasks.remove(key);
        if (task != null) {
            cancel(task);
        }
    }

    public synchronized void destroy() {
        for (TDelayTask task : tasks.values()) {
            cancel(task);
        }
        tasks.clear();
        if (executor != null) {
            // Interrupts a callback that is under way; later delayRun calls create a new executor
            // because the field is cleared.
            executor.shutdownNow();
            executor = null;
        }
    }

    private void cancel(TDelayTask task) {
        task.cancelled = true;
        if (task.future != null) {
            // false lets a callback already under way finish; the cancelled flag stops any later
            // tick from calling back.
            task.future.cancel(false);
        }
    }

    private void tick(TDelayTask task) {
        boolean finished;
        synchronized (this) {
            if (task.cancelled) {
                return;
            }
            if (task.leftSecs > 0) {
                task.leftSecs--;
            }
            finished = task.leftSecs <= 0;
            if (finished) {
                cancel(task);
                // The identity check keeps a newer task registered under the same key from being
                // removed.
                if (tasks.get(task.key) == task) {
                    tasks.remove(task.key);
                }
            }
        }
        // Exceptions are caught because an exception escaping a scheduleAtFixedRate task would
        // suppress all of its later runs.
        try {
            if (finished) {
                task.runnable.run();
            } else {
                task.runnable.onLeftTimeChanged(task);
            }
        } catch (Exception e) {
            Log.e("XSDK", "timer task failed:" + task.key, e);
        }
    }
}
