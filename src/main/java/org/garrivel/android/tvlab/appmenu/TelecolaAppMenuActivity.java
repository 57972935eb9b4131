/*
 * App menu variant with its own layout. It has a row of top items for the TV guide and the two VOD
 * providers, plus account and settings items. onCreate lets the superclass build the activity,
 * then injects this class's fields, binds the views with Butter Knife and sends each item's click
 * to an inherited open method. The item of the service the menu came from gets a badge and the
 * focus, and a highlight image follows whichever top item has the focus.
 */
package org.garrivel.android.tvlab.appmenu;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import javax.inject.Inject;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenuleanback.AppMenuLeanbackFragment;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

/**
 * The "App Menu Intent" of the TV guide (source 1001) and the VOD guide (source 1002): top items
 * for the TV guide and the two VOD providers, with the account pane and the settings below. The
 * badge marks the service the menu was opened from.
 */
public class TelecolaAppMenuActivity extends AppMenuActivity {

    /**
     * These injected fields are declared again in this class. This class's injector fills them,
     * and the superclass fills its own same-named fields.
     */
    @Inject
    TvGuideContext guideContext;

    @Inject
    TvDataContract mainDataSource;

    @Inject
    VodDataSourceProvider vodDataSourceProvider;

    /**
     * View fields are filled by ButterKnife.bind and stay null before it runs.
     */
    ImageView topMenuItemHighlight;
    ViewGroup menuItemViewTelecolaTv;
    TextView menuItemTelecolaTvBadge;
    ViewGroup menuItemViewPremier;
    TextView menuItemPremierBadge;
    ViewGroup menuItemViewMegogo;
    TextView menuItemMegogoBadge;
    ViewGroup menuItemViewAccount;
    ImageView menuItemAccountLogo;
    TextView menuItemAccountLabel;
    ViewGroup menuItemViewSettings;
    TextView menuItemSettingsLabel;
    ImageView menuItemSettingsLogo;
    ProgressModalView progressIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass injected its own fields; these are injected by this class's overload.
        App.getComponent().inject(this);
        // Binding has to follow super.onCreate, which set the content view from getLayoutId().
        // Without a content view, the required views could not be found.
        ButterKnife.bind(this);

        menuItemViewTelecolaTv.setOnClickListener(v -> openTvGuide());
        // 0 and 1 are VOD data context ordinals: the second top item opens provider 0 and the
        // third opens provider 1.
        menuItemViewPremier.setOnClickListener(v -> openVodGuide(0));
        menuItemViewMegogo.setOnClickListener(v -> openVodGuide(1));
        menuItemViewAccount.setOnClickListener(v -> openAccount());
        menuItemViewSettings.setOnClickListener(v -> openSettings());

        // Only the three top items move the highlight. Focusing account or settings leaves it
        // where it was.
        View.OnFocusChangeListener highlighter = (v, hasFocus) -> {
            if (hasFocus) {
                highlightTopItem(v);
            }
        };
        menuItemViewTelecolaTv.setOnFocusChangeListener(highlighter);
        menuItemViewPremier.setOnFocusChangeListener(highlighter);
        menuItemViewMegogo.setOnFocusChangeListener(highlighter);

        showCurrentServiceBadge();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.telecola_app_menu_activity;
    }

    private void showCurrentServiceBadge() {
        View current;
        // When the menu comes from the VOD guide, the active data context picks the item: ordinal
        // 0 gives the first VOD item and any other ordinal the second. Any other source, including
        // the default TV guide, picks the TV item.
        if (getSource() == AppMenuLeanbackFragment.INTENT_EXTRA_SOURCE_VOD) {
            current = vodDataSourceProvider.getDataContextOrdinal() == 0 ? menuItemViewPremier : menuItemViewMegogo;
        } else {
            current = menuItemViewTelecolaTv;
        }
        // Only the badge of the chosen item stays visible, and the other two are removed from
        // layout.
        menuItemTelecolaTvBadge.setVisibility(current == menuItemViewTelecolaTv ? View.VISIBLE : View.GONE);
        menuItemPremierBadge.setVisibility(current == menuItemViewPremier ? View.VISIBLE : View.GONE);
        menuItemMegogoBadge.setVisibility(current == menuItemViewMegogo ? View.VISIBLE : View.GONE);
        // Focus is requested, and highlightTopItem is also called directly, so the highlight
        // appears even if the focus listener does not fire.
        current.requestFocus();
        highlightTopItem(current);
    }

    /**
     * Shows the highlight right away. Its x position is copied from the item only in the posted
     * step.
     */
    private void highlightTopItem(View item) {
        topMenuItemHighlight.setVisibility(View.VISIBLE);
        // The item's place is known once the row is laid out.
        topMenuItemHighlight.post(() -> topMenuItemHighlight.setX(item.getX()));
    }
}
