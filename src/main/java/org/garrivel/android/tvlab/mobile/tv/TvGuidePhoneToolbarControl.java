package org.garrivel.android.tvlab.mobile.tv;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * The toolbar of the phone TV guide as its fragments see it. Setters return the control so calls
 * can be chained.
 */
public interface TvGuidePhoneToolbarControl {

    TvGuidePhoneToolbarControl setToolbarTitle(String title);

    TvGuidePhoneToolbarControl toggleToolbarBackButton(boolean visible);

    TvGuidePhoneToolbarControl toggleSearchAction(boolean visible);

    TvGuidePhoneToolbarControl toggleCalendarPickerAction(boolean visible);

    TvGuidePhoneToolbarControl changeSearchHint(CharSequence hint);

    TvGuidePhoneToolbarControl subscribeSearchActions(Action1<String> onSearchQuery, Action0 onSearchClosed);

    void closeSearchView();
}
