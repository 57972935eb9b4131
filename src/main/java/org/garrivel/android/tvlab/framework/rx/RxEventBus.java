/*
 * Keeps one BehaviorSubject per event class in a registry that is filled lazily, so posting and
 * subscribing for a class both go through the same subject. addSubject and getSubject share the
 * lookup-or-create step under the instance lock, and subscribe builds its chain on the subject
 * that getSubject returns. Because the subjects are BehaviorSubjects, a new subscriber first
 * receives the latest event already posted for that class. After reset empties the registry, the
 * next lookup creates a fresh subject, and earlier subscriptions are not attached to it.
 */
package org.garrivel.android.tvlab.framework.rx;

import java.util.LinkedHashMap;
import java.util.Map;

import org.garrivel.android.tvlab.framework.timber.LogTopic;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

import timber.log.Timber;

public class RxEventBus {
    private Map<Class, Subject> subjects = new LinkedHashMap<>();

    private <EVENT> Subject<EVENT, EVENT> createSubject() {
        return BehaviorSubject.create();
    }

    public synchronized <EVENT> Subject<EVENT, EVENT> addSubject(Class<EVENT> eventClass) {
        Subject<EVENT, EVENT> subject = subjects.get(eventClass);
        if(subject == null) {
            subject = createSubject();
            subjects.put(eventClass, subject);
            // These messages start with "RX_BUS##", so DebugTreeWithTopicFilter files them under
            // RX_BUS; that topic is inactive, so that tree drops them.
            Timber.d("%s addSubject: new subject %s created when added.", LogTopic.RX_BUS, eventClass.getSimpleName());
        } else {
            Timber.d("%s addSubject: subject %s was requested to add while it's already added.", LogTopic.RX_BUS, eventClass.getSimpleName());
        }

        return subject;
    }


    public synchronized <EVENT> Subject<EVENT, EVENT> getSubject(Class eventClass) {
        Subject<EVENT, EVENT> subject = subjects.get(eventClass);
        if(subject == null) {
            subject = createSubject();
            subjects.put(eventClass, subject);
            Timber.d("%s getSubject: new subject %s created when REQUESTED.", LogTopic.RX_BUS, eventClass.getSimpleName());
        } else {
            Timber.d("%s getSubject: existing subject %s is returned upon request.", LogTopic.RX_BUS, eventClass.getSimpleName());
        }

        return subject;
    }

    public <EVENT> Subscription subscribe(Class<EVENT> eventClass, Action1<EVENT> onEvent) {
        // Subscription work starts on a new thread, but onEvent always runs on the Android main
        // thread. Events that arrive faster than the main thread consumes them are buffered
        // instead of failing with a backpressure error.
        return this.<EVENT>getSubject(eventClass)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onEvent);
    }

    //***********************************************************************************************
    //                                            HELPERS
    //***********************************************************************************************
    public synchronized void reset() {
        // Subscribers of the old subjects keep their subscriptions but no longer receive anything
        // posted through subjects looked up after this.
        subjects.clear();
    }


}
