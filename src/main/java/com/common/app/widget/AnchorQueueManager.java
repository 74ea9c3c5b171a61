/*
 * Holds one TaskQueue of Anchor items for the manager's lifetime and forwards adding, clearing and
 * listener registration to it, so when queued anchors reach the listener is decided by TaskQueue.
 */
package com.common.app.widget;

import com.common.app.network.response.Anchor;
import com.common.app.ui.message.TaskQueue;

public class AnchorQueueManager {
    private TaskQueue<Anchor> queue;

    public AnchorQueueManager() {
        queue = new TaskQueue<>();
    }

    /**
     * 将任务放到队列中
     */
    public void enqueue(Anchor anchor) {
        queue.add(anchor);
    }

    /**
     * 删除所有任务
     */
    public void clear() {
        queue.clear();
    }

    public void setOnQueueTaskListener(TaskQueue.TaskListener<Anchor> listener) {
        queue.setOnQueueTaskListener(listener);
    }
}
