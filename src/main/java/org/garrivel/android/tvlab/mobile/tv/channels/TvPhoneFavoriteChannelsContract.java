package org.garrivel.android.tvlab.mobile.tv.channels;

/**
 * Favourite channels of a phone channel list, addressed by row position.
 */
public interface TvPhoneFavoriteChannelsContract {

    interface Presenter {

        void setAdapter(TvPhoneChannelListAdapter adapter);

        boolean isChannelFavorited(int position);

        void toggleChannelFavorited(int position);
    }
}
