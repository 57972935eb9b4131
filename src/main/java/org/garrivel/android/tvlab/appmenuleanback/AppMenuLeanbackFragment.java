/*
 * Builds a Leanback menu of six cards in one row and turns each card click into navigation to
 * another screen. onCreate injects the data sources, adds the cards in a fixed order to
 * listRowAdapter and menuMap, and then installs the row and a click listener that runs the clicked
 * card's action. The actions read INTENT_EXTRA_SOURCE from the host activity's intent to decide
 * whether to just finish the host or to start the TV or VOD guide. VOD choices first pass a
 * subscription check and then a data-context switch on VodDataSourceProvider. The progress
 * indicator is set in onAttach only when the host implements ViewProvider, so it may stay null and
 * every use checks it.
 */
package org.garrivel.android.tvlab.appmenuleanback;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.domain.model.UserService;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.login.LoginImplActivity;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.vod.guide.VodGuideActivity;

import rx.functions.Action0;

/**
 * Implementation of the TV application menu view (Leanback)
 */

public class AppMenuLeanbackFragment extends RowsSupportFragment {

  /**
   * Optional contract a host activity can implement to lend this fragment its progress indicator.
   */
  public interface ViewProvider {

    ProgressModalView getProgressIndicator();
  }

  public static final String INTENT_EXTRA_SOURCE = "INTENT_EXTRA_SOURCE";
  public static final String INTENT_EXTRA_INITIAL_SELECTION = "INTENT_EXTRA_INITIAL_SELECTION";

  /**
   * Values for INTENT_EXTRA_SOURCE; onTv treats a missing extra as the TV guide, while the VOD
   * handlers default to 0 and so treat a missing extra as not VOD.
   */
  public static final int INTENT_EXTRA_SOURCE_TV_GUIDE = 1001;
  public static final int INTENT_EXTRA_SOURCE_VOD = 1002;

  /**
   * LinkedHashMap keeps the cards in insertion order; adding the same kind twice would replace the
   * map entry while the row adapter still held both cards.
   */
  private Map<AppMenuLeanbackItem.Kind, AppMenuLeanbackItem> menuMap = new LinkedHashMap<>();

  /**
   * Cards of the single row; it must exist before addMenuItem runs because each call appends to
   * it.
   */
  private ArrayObjectAdapter listRowAdapter;

  @Inject
  protected TvDataContract mainDataSource;

  @Inject
  protected VodDataSourceProvider vodDataSourceProvider;

  @Inject
  protected TvGuideContext guideContext;

  private ProgressModalView progressIndicator;

  public AppMenuLeanbackFragment() {
    super();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    //The host activity may provide a progress indicator
    if (context instanceof ViewProvider) {
      progressIndicator = ((ViewProvider) context).getProgressIndicator();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //Inject required instances
    App.getComponent().inject(this);

    final AppMenuLeanbackCardPresenter cardPresenter = new AppMenuLeanbackCardPresenter();

    ListRowPresenter listRowPresenter = new ListRowPresenter();

    ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(listRowPresenter);
    // Assigned here, ahead of the addMenuItem calls below that append to it.
    listRowAdapter = new ArrayObjectAdapter(cardPresenter);

    final int DEFAULT_LOGO = R.drawable.app_logo;
    int logoResId = DEFAULT_LOGO;

    addMenuItem(
        AppMenuLeanbackItem.Kind.TV,
        R.string.app_menu_item_tv,
        logoResId,
        this::onTv);

    int vodMainLogoResId = R.drawable.ic_tv_category_new_01_8;
    int vodExtraLogoResId = R.drawable.ic_tv_category_new_07_12;
    // Index 0 gives the main VOD logo and index 1 the extra one; getResourceId falls back to the
    // drawables above when an entry is absent, and recycle releases the array.
    TypedArray ta = getResources().obtainTypedArray(R.array.vod_logo_large);
    vodMainLogoResId = ta.getResourceId(0, vodMainLogoResId);
    vodExtraLogoResId = ta.getResourceId(1, vodExtraLogoResId);
    ta.recycle();
    addMenuItem(
        AppMenuLeanbackItem.Kind.VOD_MAIN,
        R.string.app_menu_item_vod_main,
        vodMainLogoResId,
        this::onVodMain);

    addMenuItem(
        AppMenuLeanbackItem.Kind.VOD_EXTRA,
        R.string.app_menu_item_vod_extra,
        vodExtraLogoResId,
        this::onVodExtra);

    addMenuItem(
        AppMenuLeanbackItem.Kind.SETTINGS,
        R.string.app_menu_item_settings_general,
        R.drawable.ic_settings_outline,
        this::onSettings);

    addMenuItem(AppMenuLeanbackItem.Kind.INFO,
        R.string.tv_menu_item_information,
        R.drawable.ic_info_outline,
        this::onInfo);

    addMenuItem(
        AppMenuLeanbackItem.Kind.EXIT,
        R.string.app_menu_item_exit,
        R.drawable.ic_exit,
        this::onExit);

    // All cards share one ListRow, so the menu shows as a single horizontal row.
    rowsAdapter.add(new ListRow(listRowAdapter));

    setAdapter(rowsAdapter
    );

    // The cast holds because addMenuItem is the only code that fills the row.
    setOnItemViewClickedListener(
        (OnItemViewClickedListener) (itemViewHolder, item, rowViewHolder, row) ->
            ((AppMenuLeanbackItem) item).run());
  }

  /**
   * Creates a card, records it by kind and appends it to the row, so the order of these calls is
   * the on-screen order.
   */
  private AppMenuLeanbackItem addMenuItem(
      AppMenuLeanbackItem.Kind itemKind,
      int itemTitleId,
      int itemLogoResId,
      Action0 action) {
    AppMenuLeanbackItem m =
        new AppMenuLeanbackItem(itemKind, itemTitleId, itemLogoResId, action);
    menuMap.put(itemKind, m);
    listRowAdapter.add(m);
    return m;
  }

  private void onTv() {
    if (getActivity() == null) {
      return;
    }
    // With no source extra the default equals the TV guide, so the host is simply finished and the
    // screen underneath shows again.
    if (getActivity().getIntent().getIntExtra(INTENT_EXTRA_SOURCE,
        INTENT_EXTRA_SOURCE_TV_GUIDE) == INTENT_EXTRA_SOURCE_TV_GUIDE) {
      //no TV guide service switch occurs, we put this fragment in hidden state
      getActivity().finish();
      return;
    }

    if (progressIndicator != null) {
      progressIndicator.show();
    }

    //Let the TV guide know that it has to start player immediately
    if (guideContext.getCurrentPlaybackProgram() != null) {
      guideContext.setIsPlayingTvProgram(true);
    }

    //Start TV guide as a new activity
    Intent intent = new Intent(getActivity(), TvGuideActivity.class);
    // REORDER_TO_FRONT brings an existing TvGuideActivity forward instead of stacking another one.
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);

    getActivity().finish();
  }

  private void onVodMain() {
    if (getActivity() == null) {
      return;
    }

    // From any source other than VOD this always tries context 0; from the VOD guide it opens only
    // when the current ordinal is 1. With ordinal 0 the main catalogue is already shown, so the
    // host just finishes.
    if (getActivity().getIntent().getIntExtra(INTENT_EXTRA_SOURCE, 0)
        != INTENT_EXTRA_SOURCE_VOD) {
      //Source == Tv guide, open VodGuideActivity
      if (!openVodGuide(0)) {
        // When openVodGuide fails (no host, or no subscription), the host stays open so the
        // subscription dialog remains visible.
        return;
      }
    } else {
      //Source == VOD guide, switch if needed
      if (vodDataSourceProvider.getDataContextOrdinal()
          == 1) {
        if (!openVodGuide(0)) {
          return;
        }
      }
    }

    //If the VOD guide is opened, we put this fragment in hidden state
    getActivity().finish();
  }

  private void onVodExtra() {
    if (getActivity() == null) {
      return;
    }

    // Mirror of onVodMain for context 1: from the VOD guide it switches only when the current
    // ordinal is 0.
    if (getActivity().getIntent().getIntExtra(INTENT_EXTRA_SOURCE, 0)
        != INTENT_EXTRA_SOURCE_VOD) {
      //Source == Tv guide, open VodGuideActivity
      if (!openVodGuide(1)) {
        return;
      }
    } else {
      //Source == VOD guide, switch if needed
      if (vodDataSourceProvider.getDataContextOrdinal()
          == 0) {
        if (!openVodGuide(1)) {
          return;
        }
      }
    }

    //If the VOD guide is opened, we put this fragment in hidden state
    getActivity().finish();
  }

  private void onSettings() {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    // The host is not finished, so Back from settings returns to this menu.
    Intent intent = new Intent(getActivity(), LeanbackSettingsActivity.class);
    Bundle options =
        ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
    startActivity(intent, options);
  }

  private void onInfo() {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    Intent intent = new Intent(getActivity(), LeanbackInfoActivity.class);
    Bundle options =
        ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
    startActivity(intent, options);
  }

  private void onExit() {
    if (getActivity() == null) {
      return;
    }

    // SINGLE_TOP reuses the login screen if it is already on top, and the reset extra is passed to
    // it; the host is finished afterwards.
    Intent intent = new Intent(getActivity(), LoginImplActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra(LoginImplActivity.INTENT_EXTRA_RESET_LOGIN, true);

    startActivity(intent);

    //Finish this activity
    getActivity().finish();
  }

  //context: 0 for the main VOD provider, 1 for the extra one
  private boolean openVodGuide(int context) {
    // Steps run in order: subscription check, data-context switch, progress, clearing the VOD
    // playing flag, then starting the activity. Returns true only when VodGuideActivity was
    // started.
    if (getActivity() == null) {
      return false;
    }

    if (!checkServiceAvailable(context)) {
      //Do not proceed if selected service is not available to the user
      return false;
    }

    // The result is forwarded to the guide as an extra only when it is true.
    boolean switchDataContext = vodDataSourceProvider.switchDataContext(context);
    if (progressIndicator != null) {
      progressIndicator.show();
    }
    // Clears the VOD playing flag in the shared guide context before the guide starts.
    guideContext.setIsPlayingVodMovie(false);

    Intent intent = new Intent(getActivity(), VodGuideActivity.class);
    //Bring to front if already there
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    if (switchDataContext) {
      intent.putExtra(VodGuideActivity.INTENT_EXTRA_SWITCH_DATA_CONTEXT, true);
    }
    startActivity(intent);

    return true;
  }

  /**
   * Context 0 requires the VOD subscription and context 1 the EXTRA_VOD one; any other value
   * fails. For example, 2 returns false and shows the extra-VOD message, because only 0 selects
   * the main message.
   */
  private boolean checkServiceAvailable(int context) {
    if (getActivity() == null) {
      return false;
    }

    if ((context == 0
        && mainDataSource.getUserSettings().getSubscriptions()
        .contains(UserService.Subscription.VOD))
        ||
        (context == 1
            && mainDataSource.getUserSettings().getSubscriptions()
            .contains(UserService.Subscription.EXTRA_VOD))) {
      return true;
    } else {
      // The OK button has no listener, so it only dismisses the dialog.
      new AlertDialog.Builder(getActivity())
          .setTitle(R.string.app_name)
          .setMessage((context == 0)
              ? R.string.message_subscribe_to_vod_service
              : R.string.message_subscribe_to_extra_vod_service)
          .setPositiveButton(R.string.button_label_ok, null)
          .show();

      return false;
    }
  }
}
