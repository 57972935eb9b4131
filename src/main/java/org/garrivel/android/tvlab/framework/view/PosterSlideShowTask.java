/*
 * Runs a repeating main-thread timer that, on each tick, advances to the next poster index and
 * asks Glide to load that poster into the switcher's hidden view; the listener flips the switcher
 * once the image is ready. The task owns the timer subscription and keeps running until
 * unsubscribe().
 */
package org.garrivel.android.tvlab.framework.view;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.framework.Utils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Slide show started on creation: every few seconds the next poster (after the first one, which
 * the caller shows) is loaded into the switcher's hidden view, and the listener flips the switcher
 * when it is ready. The posters repeat until unsubscribe().
 */
public class PosterSlideShowTask {

    static final long SLIDE_INTERVAL_SECONDS = 5;

    private final ViewSwitcher mViewSwitcher;
    private final PosterSwitcherRequestListener mListener;
    private final List<Uri> mPosterUris;
    private final RequestOptions mRequestOptions;
    private final Subscription mSubscription;
    private int mPosition = 0;

    public PosterSlideShowTask(ViewSwitcher viewSwitcher, PosterSwitcherRequestListener listener,
                               List<Uri> posterUris, RequestOptions requestOptions) {
        mViewSwitcher = viewSwitcher;
        mListener = listener;
        mPosterUris = posterUris;
        mRequestOptions = requestOptions;
        // The first tick comes after one interval, not at once, since the first poster is already
        // shown; errors are swallowed.
        mSubscription = Observable
                .interval(SLIDE_INTERVAL_SECONDS, SLIDE_INTERVAL_SECONDS, TimeUnit.SECONDS,
                        AndroidSchedulers.mainThread())
                .subscribe(tick -> showNextPoster(), e -> {});
    }

    private void showNextPoster() {
        Context context = mViewSwitcher.getContext();
        // An empty list or a context that Utils.isValidContext rejects skips the tick without
        // moving the position.
        if (mPosterUris.isEmpty() || !Utils.isValidContext(context)) return;

        // Position 0 is the caller's poster, so with three posters the ticks show 1, 2, 0, 1...;
        // with one poster it is reloaded and flipped to on each tick.
        mPosition = (mPosition + 1) % mPosterUris.size();
        ImageView imageView = (ImageView) mViewSwitcher.getNextView();
        Glide.with(context)
                .setDefaultRequestOptions(mRequestOptions)
                .load(mPosterUris.get(mPosition))
                .listener(mListener)
                .into(imageView);
    }

    public boolean isSubscribed() {
        return !mSubscription.isUnsubscribed();
    }

    public void unsubscribe() {
        mSubscription.unsubscribe();
    }
}
