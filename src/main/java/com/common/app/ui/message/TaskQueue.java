/*
 * A FIFO queue that hands tasks to a listener one at a time and waits for the caller to call
 * processNext when the current task is finished. When a dispatch finds the queue empty, it sets
 * currentTask to null and calls onEmpty, so the next add starts dispatching again.
 */
package com.common.app.ui.message;

import base.util.log.Logger2;

import java.util.ArrayDeque;

public class TaskQueue<T> {

    public interface TaskListener<T> {
        void onTaskReady(T task);
        void onEmpty();
    }

    private TaskListener<T> listener;

    private ArrayDeque<T> queue = new ArrayDeque<>();
    private T currentTask;

    private void dispatchNext() {
        Logger2.a("task gift size:" + queue.size());

        //  任务分发
        currentTask = queue.poll();
        if (currentTask != null) {
            Logger2.a("task callback");
            if (listener != null) {
                listener.onTaskReady(currentTask);
            }
        } else {
            // 无任务等待，通知所有任务结束
            if (listener != null) {
                listener.onEmpty();
            }
        }
    }

    public void add(T task) {
        Logger2.a("task add task");
        queue.offer(task);
        // Dispatches at once only when nothing is in progress. Note that onTaskReady runs
        // synchronously inside this call.
        if (currentTask == null) {
            Logger2.a("task start new task");
            dispatchNext();
        }
    }

    /**
     * Drops the waiting tasks; the current one stays until processNext.
     */
    public void clear() {
        queue.clear();
    }

    public void processNext() {
        dispatchNext();
    }

    public void setOnQueueTaskListener(TaskListener<T> queueTaskListener) {
        this.listener = queueTaskListener;
    }
}
