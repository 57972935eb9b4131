package org.garrivel.android.tvlab.framework.rx;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;

/**
 * Work started after a delay on the main thread, cancellable while waiting and while running.
 * The work returns the subscription of what it started; the task counts as running until that
 * subscription ends.
 */
public abstract class RxTask {

    public enum State {
        CREATED,
        WAITING,
        RUNNING,
        COMPLETED,
        CANCELLED
    }

    private final Func0<Subscription> work;
    private final long delayMillis;
    private State state = State.CREATED;
    private Subscription delaySubscription;
    private Subscription workSubscription;

    protected RxTask(Func0<Subscription> work, long delayMillis) {
        this.work = work;
        this.delayMillis = delayMillis;
    }

    public State getState() {
        if (state == State.RUNNING && (workSubscription == null || workSubscription.isUnsubscribed()))
            state = State.COMPLETED;
        return state;
    }

    public void start() {
        if (state != State.CREATED)
            return;
        state = State.WAITING;
        delaySubscription = Observable.timer(delayMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    state = State.RUNNING;
                    workSubscription = work.call();
                });
    }

    public void cancel() {
        if (delaySubscription != null)
            delaySubscription.unsubscribe();
        if (workSubscription != null)
            workSubscription.unsubscribe();
        state = State.CANCELLED;
    }
}
