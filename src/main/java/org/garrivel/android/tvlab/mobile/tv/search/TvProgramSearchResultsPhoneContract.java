/*
 * Pairs the results view, which shows found programs and closes once a pick is handled, with a
 * presenter that runs example or pattern searches, reports archive availability and resolves a
 * tapped row.
 */
package org.garrivel.android.tvlab.mobile.tv.search;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

public interface TvProgramSearchResultsPhoneContract {

    interface View extends MvpView<Presenter> {
        void onSearchResultsReady(List<TvGuideProgram> programs);

        void notifyOnSelectionAndDismiss();
    }

    interface Presenter extends MvpPresenter {
        boolean isArchiveAvailable();

        void sendResult(int position);

        void searchByCurrentProgramExample();

        void searchByPattern(String s);
    }
}
