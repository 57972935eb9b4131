package org.garrivel.android.tvlab.framework.mvp;

/**
 * Presenter contract: start() begins the presenter's work (loading, subscriptions).
 */
public interface MvpPresenter {

    void start();

}
