/*
 * Shows the listing grid's promo banner. bind picks the slide from the wrapper's saved position,
 * and while the slide show runs a main-thread handler advances one slide every five seconds and
 * reports each new position to the switch listener. startSlideShow and stopSlideShow share the
 * running flag and the single nextSlide callback, so a stop removes the pending tick and ends the
 * cycle.
 */
package org.garrivel.android.tvlab.vod.guide.listing;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.dpad.DpadCursorItemViewHolder;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;

/**
 * Full-width promo banner of the listing grid. While its slide show runs it shows the banner's
 * items one after another and reports each new display position to the switch listener.
 */
class ListingBannerViewHolder extends DpadCursorItemViewHolder<ListingItemWrapper>
{
  /**
   * Receives the banner's new display position after each slide change.
   */
  interface SwitchListener
  {
    void onSwitch(int displayPosition);
  }

  static final long SLIDE_INTERVAL_MILLIS = 5000L;

  private final ImageView posterView;
  private final TextView titleView;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable nextSlide = this::showNextSlide;

  private SwitchListener switchListener;
  private List<VodGuideListingItem> items;
  private int displayPosition;
  private boolean running;

  ListingBannerViewHolder(View itemView, VodGuideListingGridAdapter adapter)
  {
    super(itemView);
    posterView = itemView.findViewById(R.id.vod_list_banner_poster);
    titleView = itemView.findViewById(R.id.vod_list_banner_title);
  }

  void setSwitchListener(SwitchListener listener)
  {
    switchListener = listener;
  }

  @Override
  public void bind(ListingItemWrapper wrapper)
  {
    items = wrapper.getBanner();
    // Wraps the saved position into range: with 3 items and a saved position of 4 the banner shows
    // item 1; an absent or empty list uses 0 and shows the placeholder.
    displayPosition = items == null || items.isEmpty() ? 0 : wrapper.getBannerDisplayPosition() % items.size();
    showSlide();
  }

  void startSlideShow()
  {
    running = true;
    // Removing the pending tick first keeps repeated starts from queueing two callbacks, which
    // would switch slides twice as often.
    handler.removeCallbacks(nextSlide);
    handler.postDelayed(nextSlide, SLIDE_INTERVAL_MILLIS);
  }

  void stopSlideShow()
  {
    running = false;
    handler.removeCallbacks(nextSlide);
  }

  private void showNextSlide()
  {
    if (!running)
      return;
    // With one item or none nothing switches, but the tick is still rescheduled, so a later bind
    // with more items starts switching without a new start call.
    if (items != null && items.size() > 1)
    {
      // Wraps to the first slide: with 3 items, position 2 moves to 0.
      displayPosition = (displayPosition + 1) % items.size();
      showSlide();
      if (switchListener != null)
        switchListener.onSwitch(displayPosition);
    }
    handler.postDelayed(nextSlide, SLIDE_INTERVAL_MILLIS);
  }

  private void showSlide()
  {
    if (items == null || items.isEmpty())
    {
      titleView.setText(null);
      posterView.setImageResource(R.drawable.vod_poster_placeholder);
      return;
    }
    VodGuideListingItem item = items.get(displayPosition);
    titleView.setText(item.getTitle());
    Glide.with(posterView.getContext())
        .load(item.getPoster())
        .placeholder(R.drawable.vod_poster_placeholder)
        .error(R.drawable.vod_poster_placeholder)
        .into(posterView);
  }

  @Override
  public void showCursor()
  {
    itemView.setSelected(true);
  }

  @Override
  public void hideCursor()
  {
    itemView.setSelected(false);
  }
}
