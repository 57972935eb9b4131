/*
 * Adapts wrapped listing items to a D-pad-driven grid. Regular items take one column, and banner
 * items span the full row and run a slide show. A banner's view type is the base type shifted by
 * BANNER_VIEW_TYPE_OFFSET, and that shifted type picks both the layout and the holder class. An
 * inner MvpListView is handed to the presenter, which fills the list through it. The adapter
 * reaches back through it for paging, edge hits, selection, actions and banner switches. The slide
 * show of the newest banner holder starts or stops with the selection, the pane transition state
 * and the appear or disappear animations.
 */
package org.garrivel.android.tvlab.vod.guide.listing;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.timber.LogTopic;
import org.garrivel.android.tvlab.framework.view.accordion.PaneTransitionState;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.framework.view.dpad.DpadRecyclerViewAdapter;

import timber.log.Timber;

/**
 * Recycler view adapter for grid format listing of VOD guide items.
 */
class VodGuideListingGridAdapter
    extends DpadRecyclerViewAdapter<DpadCursorItemViewHolder<ListingItemWrapper>, ListingItemWrapper>
{
  /**
   * Any view type below this value is treated as regular, so base types must stay under 100.
   * Example: a base type of 0 becomes 100 for a banner.
   */
  private static final int BANNER_VIEW_TYPE_OFFSET = 100;

  /**
   * Only the most recently created banner holder is kept, and all slide show control goes through
   * it.
   */
  private ListingBannerViewHolder bannerViewHolder;
  private PaneTransitionState transitionState;
  private RoundedCorners posterRoundedCorners;
  private VodGuideListingContract.ListView mvpView;

  /**
   * Constructor.
   *
   * @param context Context used for views and theme attributes.
   */
  VodGuideListingGridAdapter(Context context)
  {
    super(context, R.layout.vod_list_item, null, null, 0, false);
    mvpView = new MvpListView(context);
    adjustToTheme(context);
  }

  private void adjustToTheme(Context context)
  {
    Resources.Theme theme = context.getTheme();
    TypedValue typedValue = new TypedValue();
    theme.resolveAttribute(R.attr.vod_poster_corner_radius, typedValue, true);
    // getDimension converts the attribute to pixels. Example: 8dp at density 2 gives 16px, so
    // corners round by 16.
    float cornerRadius = typedValue.getDimension(context.getResources().getDisplayMetrics());
    // A zero or negative radius leaves the field null, and callers then get null from
    // getPosterRoundedCorners.
    if (cornerRadius > 0)
      posterRoundedCorners = new RoundedCorners(Math.round(cornerRadius));
  }

  RoundedCorners getPosterRoundedCorners()
  {
    return posterRoundedCorners;
  }

  public VodGuideListingContract.ListView getMvpView()
  {
    return mvpView;
  }

  @Override
  public int getItemViewType(int position)
  {
    // The banner check reads the wrapper at that position, so mItems must cover it.
    boolean isBanner = mItems.get(position).of(ListingItemKind.BANNER);
    return super.getItemViewType(position) + (isBanner ? BANNER_VIEW_TYPE_OFFSET : 0);
  }

  @Override
  protected DpadCursorItemViewHolder<ListingItemWrapper> createViewHolderForViewType(int viewType, View itemView)
  {
    if (viewType < BANNER_VIEW_TYPE_OFFSET)
      return new ListingItemViewHolder(itemView, this);
    // Each banner view type gets a new holder; the latest one is kept for slide show control.
    {
      // The holder is captured locally so its listener resolves its own position even after a
      // newer banner holder replaces the field.
      ListingBannerViewHolder holder = new ListingBannerViewHolder(itemView, this);
      bannerViewHolder = holder;
      bannerViewHolder.setSwitchListener(displayPosition ->
      {
        Timber.d("%s @createViewHolderForViewType displayPosition %d", LogTopic.CURRENT, displayPosition);
        int position = holder.getAdapterPosition();
        // A holder that is no longer bound reports NO_POSITION, and the switch is ignored.
        if (position == RecyclerView.NO_POSITION)
          return;
        ListingItemWrapper current = mItems.get(position);
        current.setBannerDisplayPosition(displayPosition);
        // The display position is always stored, but the presenter hears of the switch only while
        // the pane is SHRUNK and the banner is the selected item.
        if (transitionState == PaneTransitionState.SHRUNK && position == getSelectedPosition())
          mvpView.getPresenter().notifyOnBannerSwitched(current, position);
      });
      // A holder created while the state is unknown or COLLAPSED starts with its slide show
      // stopped.
      if (transitionState == null || transitionState == PaneTransitionState.COLLAPSED)
        bannerViewHolder.stopSlideShow();
    }
    return bannerViewHolder;
  }

  @Override
  protected boolean isFirstSection()
  {
    // Paging questions and moves go to the presenter, so setPresenter must have been called before
    // the grid navigates.
    return mvpView.getPresenter().isFirstListingPage();
  }

  @Override
  protected boolean isLastSection()
  {
    return mvpView.getPresenter().isLastListingPage();
  }

  @Override
  protected void getToPreviousSection()
  {
    mvpView.getPresenter().getPreviousListingPage();
  }

  @Override
  protected void getToNextSection()
  {
    mvpView.getPresenter().getNextListingPage();
  }

  @Override
  public void onLeftEdgeHit()
  {
    mvpView.getPresenter().onLeftEdgeHit();
  }

  @Override
  public void onRightEdgeHit()
  {
    mvpView.getPresenter().onRightEdgeHit();
  }

  @Override
  protected void notifyOnItemSelected(int selectPosition)
  {
    // Out-of-range positions are ignored. Example: with 5 items, position 5 returns here.
    if (mItems == null || selectPosition < 0 || selectPosition > mItems.size() - 1)
      return;
    Timber.d("%s @notifyOnItemSelected selectPosition %d", LogTopic.CURRENT, selectPosition);
    // The slide show is switched before the presenter hears of the selection.
    checkSlideShowRunning(selectPosition);
    mvpView.getPresenter().notifyOnItemSelected(mItems.get(selectPosition), selectPosition);
  }

  @Override
  protected void notifyOnItemAction(int itemPosition)
  {
    if (mItems == null || itemPosition < 0 || itemPosition > mItems.size() - 1)
      return;
    mvpView.getPresenter().notifyOnItemAction(mItems.get(itemPosition), itemPosition);
  }

  private void checkSlideShowRunning(int selectedPosition)
  {
    if (bannerViewHolder == null)
      return;
    // Selecting any banner starts the single kept holder, and selecting a regular item stops it.
    if (mItems.get(selectedPosition).of(ListingItemKind.BANNER))
      bannerViewHolder.startSlideShow();
    else
      bannerViewHolder.stopSlideShow();
  }

  void onAppear()
  {
    if (bannerViewHolder != null)
      bannerViewHolder.startSlideShow();
  }

  void onDisappear()
  {
    if (bannerViewHolder != null)
      bannerViewHolder.stopSlideShow();
  }

  public void setTransitionState(PaneTransitionState transitionState)
  {
    this.transitionState = transitionState;
    if (bannerViewHolder != null)
    {
      // Only SHRUNK and COLLAPSED change the slide show; other states leave it as it is.
      switch (transitionState)
      {
        case SHRUNK:
          bannerViewHolder.startSlideShow();
          break;
        case COLLAPSED:
          bannerViewHolder.stopSlideShow();
          break;
        default:
          break;
      }
    }
  }

  @Override
  protected int getLayoutByViewType(int viewType)
  {
    // The layout follows the same offset rule as the holder choice in createViewHolderForViewType.
    return viewType < BANNER_VIEW_TYPE_OFFSET ? R.layout.vod_list_item : R.layout.vod_list_banner_item;
  }

  /**
   * MVP view implementation for use by the presenter.
   */
  private class MvpListView extends MvpBaseView implements VodGuideListingContract.ListView
  {
    /**
     * This stays null until setPresenter is called, and every presenter call in the adapter goes
     * through it.
     */
    private VodGuideListingContract.Presenter presenter;

    MvpListView(Context context)
    {
      super(context);
    }

    @Override
    public void setPresenter(VodGuideListingContract.Presenter presenter)
    {
      this.presenter = presenter;
    }

    @Override
    public VodGuideListingContract.Presenter getPresenter()
    {
      return presenter;
    }

    @Override
    public void setListItems(List<ListingItemWrapper> items, int startPosition)
    {
      GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
      // Without a layout manager, as before the grid is attached, no span lookup is set and every
      // item takes one column.
      if (layoutManager != null)
      {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
          @Override
          public int getSpanSize(int position)
          {
            int spanSize = 1;
            // The lookup reads mItems at layout time, so it follows later item changes. Example:
            // with 4 columns, a banner spans 4 and a regular item spans 1.
            if (position >= 0 && position < mItems.size() && mItems.get(position).of(ListingItemKind.BANNER))
              spanSize = mContext.getResources().getInteger(R.integer.NUMBER_OF_GRID_COLUMNS);
            return spanSize;
          }
        });
      }
      // The announced selection starts or stops the slide show of the banner now in the list;
      // a hidden pane keeps it stopped.
      setItems(items, startPosition);
      // The selection is announced, as the directory does with its rows, so the digest shows it.
      if (!items.isEmpty())
        selectPosition(startPosition, false, true);
      if (bannerViewHolder != null && (transitionState == null || transitionState == PaneTransitionState.COLLAPSED))
        bannerViewHolder.stopSlideShow();
    }
  }
}
