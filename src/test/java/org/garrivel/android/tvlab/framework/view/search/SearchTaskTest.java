/*
 * Drives a BaseSearchViewPresenter through three quick query changes on Robolectric's paused main
 * looper. Both of its views are proxies that record calls, and its search is overridden to record
 * the query and answer at once. The shared calls list collects every view method invoked and every
 * search run, so the assertions can read the presenter's whole effect. The looper is advanced in
 * two steps, which pins the search between 1900 and 2100 ms of fake time after the last change.
 */
package org.garrivel.android.tvlab.framework.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

/**
 * The search presenter queues a SearchTask for a query of two or more characters; the search runs
 * once the delay has passed, and only for the last query.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

    /**
     * Filled both by the view proxies and by the overridden executeSearch; as an instance field it
     * is shared by the lambda in view() and the anonymous presenter.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void searchesLastQueryOfTwoOrMoreCharactersAfterDelay() {
        BaseSearchViewPresenter presenter = new BaseSearchViewPresenter(
                view(SearchViewContract.View.class), view(SearchViewContract.SuggestionsListView.class)) {
            @Override
            protected Subscription executeSearch(String queryText, Action1<List<SearchResult>> onResult,
                                                 Action1<Throwable> onFailure) {
                calls.add("search " + queryText);
                // Answers synchronously with one result built from the query plus "!", so
                // setListItems is expected to receive a list printed as [abc!].
                onResult.call(Collections.singletonList(new SearchResult(1, queryText + "!")));
                // Returned already unsubscribed because the result was delivered before returning,
                // leaving nothing to cancel.
                return Subscriptions.unsubscribed();
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public void onSearchResultSelected(SearchResult searchResult, int position) {}
        };
        // Cleared after construction so that view calls made while the presenter is built do not
        // count in the later checks.
        calls.clear();

        // All three changes happen at the same fake time: "a" is shorter than two characters and
        // "ab" is superseded by "abc", so exactly one search is expected.
        presenter.onQueryTextChange("a");
        presenter.onQueryTextChange("ab");
        presenter.onQueryTextChange("abc");
        // Nothing may run before the delay; the assertion message prints the recorded calls if it
        // does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(calls.toString(), !calls.toString().contains("search"));

        // Another 200 ms, 2100 in all, lets the queued task run, and it must run exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, calls.stream().filter(c -> c.startsWith("search")).count());
        assertTrue(calls.toString(), calls.contains("search abc"));
        assertTrue(calls.toString(), calls.contains("setListItems [abc!]"));
        assertTrue(calls.toString(), calls.contains("setFocusToSuggestions"));
    }

    @SuppressWarnings("unchecked")
    private <T> T view(Class<T> type) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            // Records the method name, and for setListItems also its argument, so the items can be
            // matched as text.
            calls.add(method.getName() + (method.getName().equals("setListItems") ? " " + args[0] : ""));
            // Boolean methods answer false and all others null, so a view method returning any
            // other primitive type would throw when null is unboxed.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }
}
