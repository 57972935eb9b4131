package org.garrivel.android.tvlab.framework.view.search;

import org.garrivel.android.tvlab.framework.rx.RxTask;

import rx.Subscription;
import rx.functions.Func0;

/**
 * Delayed search for one query text; the presenter keeps at most one in its queue.
 */
class SearchTask extends RxTask {

    private final String queryText;

    SearchTask(Func0<Subscription> work, long delayMillis, String queryText) {
        super(work, delayMillis);
        this.queryText = queryText;
    }

    String getQueryText() {
        return queryText;
    }
}
