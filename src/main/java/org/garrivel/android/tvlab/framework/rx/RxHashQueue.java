package org.garrivel.android.tvlab.framework.rx;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds at most one task per task class: adding a task cancels the pending one of its class.
 */
public class RxHashQueue {

    private final Map<Class<? extends RxTask>, RxTask> tasks = new LinkedHashMap<>();

    /**
     * @param start true starts the task at once
     */
    public void add(RxTask task, boolean start) {
        RxTask previous = tasks.put(task.getClass(), task);
        if (previous != null && previous != task)
            previous.cancel();
        if (start)
            task.start();
    }

    @SuppressWarnings("unchecked")
    public <T extends RxTask> T get(Class<T> taskClass) {
        return (T) tasks.get(taskClass);
    }

    /**
     * Cancels and forgets every task.
     */
    public void removeAll() {
        for (RxTask task : tasks.values())
            task.cancel();
        tasks.clear();
    }

    public boolean hasRunningOrWaitingTask() {
        for (RxTask task : tasks.values()) {
            RxTask.State state = task.getState();
            if (state == RxTask.State.RUNNING || state == RxTask.State.WAITING)
                return true;
        }
        return false;
    }
}
