package org.garrivel.android.tvlab.mobile.tv;

import org.garrivel.android.tvlab.mobile.playback.PhoneVideoLayoutContract;

/**
 * Implemented by the phone activities that own the video layout presenter shared by their
 * fragments.
 */
public interface VideoLayoutPresenterProvider {

    PhoneVideoLayoutContract.Presenter provideVideoLayoutPresenter();
}
