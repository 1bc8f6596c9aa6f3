/*
 * Runs submitted tasks on a fixed pool of maxRunning threads built by the given factory, queueing
 * extra tasks in an unbounded linked queue. The pool's hooks put each task into pendingTasks just
 * before it starts and remove it once it finishes, so pendingTasks holds the tasks currently
 * running. submitTask, execute and addTask all take the same path, and tasks are dropped once the
 * pool is shut down.
 */
package com.dalneno.common.task;

import com.dalneno.common.log.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BoundedTaskExecutor implements Executor{
    ThreadFactory threadFactory = null;

    ThreadPoolExecutor executor = null;

    BlockingQueue<Runnable> taskQueue;

    BlockingQueue<Runnable> pendingTasks;

    private String threadName;


    public BoundedTaskExecutor(ThreadFactory threadFactory,String threadName,final int maxRunning) {

        this.threadFactory = threadFactory;
        this.threadName = threadName;
        taskQueue = new LinkedBlockingQueue<>();
        // Sized to maxRunning because at most that many workers run at once, so the offer in
        // beforeExecute always has room.
        pendingTasks = new ArrayBlockingQueue<Runnable>(maxRunning);

        // Core and maximum sizes are equal, so the pool keeps exactly maxRunning threads and the
        // zero keep-alive never applies to them.
        executor = new ThreadPoolExecutor(maxRunning,maxRunning,0, TimeUnit.MILLISECONDS,taskQueue,threadFactory){

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                pendingTasks.remove(r);
            }

            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                pendingTasks.offer(r);
            }
        };




    }



    public void submitTask(Runnable task){
        // After shutdown, tasks are logged and dropped rather than passed to the pool.
        if(executor.isShutdown()){
            Logger.log("can not add task cause thread is shut down");
        }else{
            try{
                executor.execute(task);
            }catch (Exception e){
                //ignore
            }
        }
    }

    @Override
    public void execute(Runnable command) {
        submitTask(command);
    }

    public void addTask(Runnable task) {
        submitTask(task);
    }
}
