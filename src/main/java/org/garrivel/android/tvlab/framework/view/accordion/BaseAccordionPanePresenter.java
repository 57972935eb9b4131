package org.garrivel.android.tvlab.framework.view.accordion;

import android.content.Context;

import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;

/**
 * Presenter of an accordion pane: it takes its event subjects from the navigation bus and
 * subscribes to the other panes' events while started.
 */
public abstract class BaseAccordionPanePresenter extends MvpBasePresenter<MvpView> {

    public BaseAccordionPanePresenter(Context context, MvpView view) {
        super(context, view);
    }

    /** Takes the subjects this presenter publishes on from the navigation bus. */
    protected abstract void setEventSubjects();

    protected abstract void subscribeEvents();

    protected abstract void unsubscribeEvents();
}
