/*
 * Pairs the digest view and presenter on the MVP base types: the view binds either a listing item
 * or a generic content item and can show a no-data banner for a failure, while the presenter
 * builds the genre and credit text, supplies credit gallery items and handles the exit and action
 * D-pad keys.
 */
package org.garrivel.android.tvlab.vod.guide.digest;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;
import org.garrivel.android.tvlab.vod.domain.model.VodItemContentGenericItem;
import org.garrivel.android.tvlab.vod.domain.model.VodPhotoGalleryItem;

/** Model-View-Presenter contract interfaces */
public interface VodGuideDigestContract
{
	interface View extends MvpView<Presenter>
	{
		/**
		 * Overloaded by item type: one variant takes a listing item, the other a generic content
		 * item.
		 */
		void bind(VodGuideListingItem item);

		void bind(VodItemContentGenericItem item);

		/**
		 * Receives the failure that left no data to show.
		 */
		void showNoDataBanner(Throwable t);
	}

	interface Presenter extends MvpPresenter
	{
		void stop();

		String getGenresListString();

		String getCreditListString();

		List<VodPhotoGalleryItem> getCreditGalleryItems();

		boolean handleExitDpadKey();

		void handleActionDpadKey();
	}
}
