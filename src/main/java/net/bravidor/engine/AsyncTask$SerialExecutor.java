/*
 * Runs runnables one at a time, in submission order, on the platform AsyncTask pool; each
 * wrapper's finally block dispatches the next queued task.
 */
package net.bravidor.engine;

import android.annotation.TargetApi;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

@TargetApi(11)
class AsyncTask$SerialExecutor implements Executor {
	final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
	Runnable active;

	protected void scheduleNext() {
		synchronized (this) {
			if ((active = tasks.poll()) != null) {
				android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
			}
		}
	}

	@Override
	public void execute(final Runnable r) {
		synchronized (this) {
			tasks.offer(new Runnable() {
				public void run() {
					try {
						r.run();
					} finally {
						scheduleNext();
					}
				}
			});
			// Dispatch starts only when idle; otherwise the running wrapper chains to this task.
			if (active == null) {
				scheduleNext();
			}
		}
	}
}
