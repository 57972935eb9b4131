package org.garrivel.android.tvlab.framework.video.exomedia.adapter;

import java.util.List;

/**
 * Tracks listed by a service's API (see {@link TrackDefinitionSource#SERVICE_API}): their titles
 * for the track menu, and the switch to one of them.
 */
public interface TracksPresenter {

    List<String> getTrackTitles();

    void selectTrack(int index);
}
