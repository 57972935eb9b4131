/*
 * Defines the two sides of the program search dialog. The presenter searches by a typed pattern or
 * by the current program, reports whether the archive is available and returns a chosen result by
 * its index. The view fills the search input, lists results, shows the searched date range and
 * closes the dialog.
 */
package org.garrivel.android.tvlab.tv.guide.search;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

/**
 * Contract of the program search dialog.
 */
public interface TvProgramSearchContract {

    interface View extends MvpView<Presenter> {

        void setSearchInputContent(String pattern);

        void showSearchResults(List<TvGuideProgram> results);

        void showSearchDateRange(String text);

        void dismiss();
    }

    interface Presenter extends MvpPresenter {

        void searchByPattern(String pattern);

        void searchByCurrentProgramExample();

        boolean isArchiveAvailable();

        void sendResult(int resultIndex);
    }
}
