/*
 * Lazy singleton that runs a NamedTask at once while ready is true and otherwise keeps it in
 * tasks.
 */
package com.belrozo.videobox.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class TaskQueue {

    @Nullable
    private static TaskQueue instance = null;
    @NonNull
    private ArrayList<NamedTask> tasks = new ArrayList<>();
    private boolean ready = true;

    private TaskQueue() {

    }

    @NonNull
    public static synchronized TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    /**
     * When ready, the task runs on the caller's thread. Otherwise the first queued task with an
     * equal non-null name is removed and the new task appended. The break right after remove stops
     * the loop before its iterator is used again.
     */
    public final void enqueue(@NonNull NamedTask task) {
        if (!ready) {
            for (NamedTask t : tasks) {
                if (t != null && t.getName() != null && t.getName().equals(task.getName())) {
                    tasks.remove(t);
                    break;
                }
            }
            tasks.add(task);
        } else {
            task.run();
        }
    }
}
