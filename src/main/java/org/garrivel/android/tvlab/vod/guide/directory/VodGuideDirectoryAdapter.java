package org.garrivel.android.tvlab.vod.guide.directory;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.repository.VodDataSourceProvider;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.dpad.DpadRecyclerViewAdapter;
import org.garrivel.android.tvlab.vod.domain.model.VodDirectoryItemType;
import org.garrivel.android.tvlab.vod.domain.model.VodGuideUnit;

/**
 * Accordion directory side menu list item adapter.
 *
 * This is the recycler list view, which is nested in accordion pane fragment.
 */
public class VodGuideDirectoryAdapter
    extends DpadRecyclerViewAdapter<DirectoryItemViewHolder, VodGuideUnit> {

    private MvpListView mvpView;

    // content provider
    private VodDataSourceProvider provider;

    /** Color scheme */
    private int selectionBackgroundColor;

    /** Color palette for section entries */
    private TypedArray colorPalette;

    /**
     * @param context fragment activity context.
     * @param items VOD guide items.
     * @param startPosition start item from which cursor starts.
     */
    private VodGuideDirectoryAdapter(Context context, List<VodGuideUnit> items,
                                     int startPosition, boolean rearPositionsDisabled) {

        super(context, R.layout.vod_guide_directory_section_item, R.dimen.height_list_item_small_extra,
            DirectoryItemViewHolder.class, items, startPosition, rearPositionsDisabled);

        // The provider must be assigned before setupColorPalette, which reads its data context
        // ordinal.
        provider = App.getComponent().getDataSourceProviderVod();

        mvpView = new MvpListView(context);
        setupColorPalette(context);
        adjustToTheme(context);
    }

    /**
     * @param context fragment activity context.
     */
    VodGuideDirectoryAdapter(final Context context) {

        // Starts with no items; the list is filled later through the MVP list view's setListItems.
        this(context, null, 0, false);
    }

    public VodGuideDirectoryContract.ListView getMvpView() {

        return mvpView;
    }

    /**
     * Example: type ordinal 2 with base view type 1 gives 201, and 201 / 100 = 2 recovers the type
     * in getLayoutByViewType and createViewHolderForViewType. This holds only while the base view
     * type stays below 100.
     */
    @Override
    public int getItemViewType(int position) {

        // hundreds keep the item type ordinal, the remainder is the base view type

        return mItems.get(position).getType().ordinal() * 100 + super.getItemViewType(position);
    }

    @Override
    protected int getLayoutByViewType(int viewType) {

        return VodDirectoryItemType.values()[viewType / 100].getLayoutRes();
    }

    @Override
    protected DirectoryItemViewHolder createViewHolderForViewType(int viewType, View view) {

        try {

            // Each item type's holder class must declare a public constructor taking (View, this
            // adapter's runtime class), because getConstructor only finds public constructors with
            // exactly these parameter types.
            return (DirectoryItemViewHolder) VodDirectoryItemType.values()[viewType / 100].getViewHolderClass()
                .getConstructor(View.class, this.getClass())
                .newInstance(view, VodGuideDirectoryAdapter.this);

        } catch (Exception e) {

            // Any reflection failure is rethrown unchecked, so a missing or mismatched holder
            // constructor fails when the row is created.
            throw new RuntimeException(e);
        }
    }

    // accordion pane motions animation

    /**
     * Performs one step of titles appearance animation step for accordion pane extension.
     *
     * @param percent animation progress parameter,  augmented from 0.f to ~1.f.
     */
    public void stepTitlesAppear(float percent) {

        // Only the currently attached child views are updated. Each child's tag must hold its
        // DirectoryItemViewHolder.
        int count = mRecyclerView.getChildCount();
        for(int n = 0; n < count; n++) {

            ((DirectoryItemViewHolder) mRecyclerView.getChildAt(n).getTag()).setTitleAlpha(percent);
        }

        notifyDataSetChanged();
    }

    /**
     * Performs one step of titles disappearance animation step for accordion pane compression.
     *
     * @param percent animation progress parameter,  augmented from 0.f to ~1.f.
     */
    public void stepTitlesDisappear(float percent) {

        // Alpha runs in the opposite direction here: percent 0.25 gives a title alpha of 0.75.
        int count = mRecyclerView.getChildCount();
        for(int n = 0; n < count; n++) {

            ((DirectoryItemViewHolder) mRecyclerView.getChildAt(n).getTag()).setTitleAlpha(1.f - percent);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void notifyOnItemSelected(int position) {

        // A null item list and out-of-range positions are ignored without notice, so the presenter
        // only receives existing items.
        if(mItems != null && position >= 0 && position <= mItems.size() - 1) {

            mvpView.getPresenter().notifyOnItemSelected(mItems.get(position), position);
        }
    }

    @Override
    protected void notifyOnItemAction(int position) {

        if(mItems != null && position >= 0 && position <= mItems.size() - 1) {

            mvpView.getPresenter().notifyOnItemAction(mItems.get(position), position);
        }
    }

    /**
     * Adjusts the list view adapter to the theme, where it is currently located.
     *
     * @param context activity context to fetch attributes resources from.
     */
    private void adjustToTheme(Context context) {

        Resources.Theme theme = context.getTheme();

        TypedValue value = new TypedValue();

        // resolveRefs is true, so references are followed and value.data holds the final color. If
        // the attribute is absent, data keeps TypedValue's default of 0.
        theme.resolveAttribute(R.attr.vod_selection_background_color, value, true);
        selectionBackgroundColor = value.data;
    }

    public int getSelectionBackgroundColor() { return selectionBackgroundColor; }

    /**
     * Setups colors for section titles by picking a color array resource from the palettes array,
     * indexed by the data provider ordinal, then recycles the outer array.
     *
     * @param context activity context to obtain palettes from.
     */
    void setupColorPalette(Context context) {

        TypedArray paletteArrays = context.getResources().obtainTypedArray(R.array.vod_categories_palette);

        // The outer array is indexed by the provider's data context ordinal. The given default id
        // is returned when that index has no resource entry.
        int arrayId = paletteArrays.getResourceId(provider.getDataContextOrdinal(), R.drawable.app_logo);

        // The outer array can be recycled once arrayId is read. colorPalette stays held for
        // getPaletteColorAt.
        paletteArrays.recycle();
        colorPalette = context.getResources().obtainTypedArray(arrayId);
    }

    /**
     * Obtains a color from the color palette, wrapping the index around the palette length.
     *
     * @param index item index.
     * @return integer RGB color.
     */
    int getPaletteColorAt(int index) {

        // Wraps the index, e.g. index 7 with 5 colors gives 2. Entries that are not colors yield
        // opaque black.
        index = index % colorPalette.length();

        return colorPalette.getColor(index, 0xff000000);
    }

    /**
     * MVP view implementation.
     */
    private class MvpListView extends MvpBaseView implements VodGuideDirectoryContract.ListView {

        private VodGuideDirectoryContract.Presenter presenter;

        MvpListView(Context context) {
            super(context);
        }

        @Override
        public void setPresenter(VodGuideDirectoryContract.Presenter presenter) {

            this.presenter = presenter;
        }

        @Override
        public VodGuideDirectoryContract.Presenter getPresenter() { return presenter; }

        @Override
        public void setListItems(List<VodGuideUnit> unitList, int position) {

            // Items are replaced before the cursor moves, so position refers to the new list.
            VodGuideDirectoryAdapter.this.setItems(unitList, position);
            VodGuideDirectoryAdapter.this.selectPosition(position, false, true);
        }

        @Override
        public void setSelection(int position) {

            VodGuideDirectoryAdapter.this.selectPosition(position, false, true);
        }
    }
}
