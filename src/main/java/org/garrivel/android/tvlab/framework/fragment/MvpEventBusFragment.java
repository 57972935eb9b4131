/*
 * Ties the fragment's EventBus registration to its start and stop, on top of the presenter start
 * done by MvpFragment.
 */
package org.garrivel.android.tvlab.framework.fragment;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.greenrobot.eventbus.EventBus;

/**
 * MvpFragment that receives EventBus events (its @Subscribe methods) while started.
 */
public abstract class MvpEventBusFragment<P extends MvpPresenter> extends MvpFragment<P> {

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps EventBus from throwing when the fragment is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
