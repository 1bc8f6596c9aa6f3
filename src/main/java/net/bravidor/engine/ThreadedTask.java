/*
 * Runs compute() on a background HandlerThread chosen by taskId and posts onResult to the looper
 * of the thread that built the task, or to the main looper if that thread has none. Tasks sharing
 * an id share one thread and run one after another. That thread's looper quits once no task has
 * run for 10000 ms, and its queue is removed from the static map. Before the looper is ready,
 * tasks wait in a pending list. In synchronous mode the worker thread blocks until onResult has
 * run, which also delays later tasks with the same id.
 */
package net.bravidor.engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;

public abstract class ThreadedTask<TResult> {

    private static int nextId = 1;

    public static int allocateId() {
        return nextId++;
    }

    public ThreadedTask(boolean synchronous) {
        this(allocateId(), synchronous);
    }

    public ThreadedTask(int taskId, final boolean synchronous) {
        this.taskId = taskId;
        // The result looper is fixed at construction, not at start2.
        Looper current = Looper.myLooper();
        if (current == null) {
            current = Looper.getMainLooper();
        }
        final Looper looper = current;
        final Handler handler = new Handler(looper);
        task = new Runnable() {
            // These fields belong to the single Runnable, so they are reused by every run;
            // delivered is reset before each post.
            boolean delivered;
            TResult result;

            @Override
            public void run() {
                result = compute();
                delivered = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                        if (synchronous) {
                            delivered = true;
                            synchronized (handler) {
                                handler.notifyAll();
                            }
                        }
                    }
                });
                // Waits on the handler's monitor until the posted block sets delivered; interrupts
                // are ignored and the wait resumes.
                if (synchronous) {
                    synchronized (handler) {
                        while (!delivered) {
                            try {
                                handler.wait();
                            } catch (InterruptedException e) {
                                // just continue
                            }
                        }
                    }
                }
            }
        };
    }

    protected abstract TResult compute();

    protected abstract void onResult(TResult r);

    private final int taskId;
    private final Runnable task;
    private boolean cancelled;

    /**
     * The first start2 for an id creates its TaskLooper; later calls reuse it while it is still in
     * the map.
     */
    public final void start2() {
        cancelled = false;
        synchronized (queues) {
            TaskLooper tl = queues.get(taskId);
            if (tl == null) {
                queues.put(taskId, tl = new TaskLooper(taskId));
            }
            tl.enqueue(task);
        }
    }

    /**
     * Only removes a run that has not begun; a compute already running continues, and isCancelled
     * lets it check the flag.
     */
    public final void cancel() {
        cancelled = true;
        synchronized (queues) {
            TaskLooper tl = queues.get(taskId);
            if (tl != null) {
                tl.cancel(task);
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Keyed by taskId and guarded by synchronizing on the map itself.
     */
    private static final IntSparseArray<TaskLooper> queues = new IntSparseArray<TaskLooper>();

    private static void releaseQueue(int taskId) {
        synchronized (queues) {
            queues.delete(taskId);
        }
    }

    private static class TaskLooper {
        final LinkedList<Runnable> pending = new LinkedList<Runnable>();
        /**
         * Stays null until the thread's looper is prepared; enqueue and cancel use the pending
         * list until then.
         */
        Handler handler;

        TaskLooper(final int taskId) {
            new HandlerThread("AJW." + taskId) {
                @Override
                protected void onLooperPrepared() {
                    handler = new Handler(getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                // The entry is removed from the map first; if run messages are
                                // still queued, the looper keeps going, but the next start2 for
                                // this id creates a new TaskLooper.
                                case 2: // Quit
                                    releaseQueue(taskId);
                                    if (!hasMessages(1)) {
                                        quit();
                                    }
                                    break;
                                case 1: // Run Task
                                    // Exceptions from a task are swallowed, and the quit timer
                                    // restarts, so quitting happens 10000 ms after the last task
                                    // finishes.
                                    try {
                                        ((Runnable) msg.obj).run();
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                    removeMessages(2);
                                    sendEmptyMessageDelayed(2, 10000L);
                                    break;
                            }
                        }
                    };
                    // Tasks enqueued before this point are dispatched in their original order.
                    synchronized (pending) {
                        while (!pending.isEmpty()) {
                            dispatch(pending.removeFirst());
                        }
                    }
                }
            }.start();
        }

        void dispatch(Runnable task) {
            if (handler != null) {
                // Drops an already-queued run of the same Runnable, so starting it twice before it
                // runs gives one run.
                handler.removeMessages(1, task);
                handler.obtainMessage(1, task).sendToTarget();
            }
        }

        void enqueue(Runnable task) {
            // The null check is repeated under the lock so that a task cannot slip into pending
            // after onLooperPrepared has drained it; remove-then-add keeps one entry per task.
            if (handler == null) {
                synchronized (pending) {
                    if (handler == null) {
                        pending.remove(task);
                        pending.add(task);
                        return;
                    }
                }
            }
            dispatch(task);
        }

        void cancel(Runnable task) {
            if (handler == null) {
                synchronized (pending) {
                    if (handler == null) {
                        pending.remove(task);
                        return;
                    }
                }
            }
            handler.removeMessages(1, task);
        }
    }
}
