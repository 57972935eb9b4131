/*
 * Fills five view fields of the category pager fragment from its root view, and unbind sets all
 * five back to null. The pager, tabs, both progress indicators and the overlay dock must exist in
 * the layout with the matching types. A bind is cleared at most once, because unbind nulls its
 * target and a later call throws.
 */
package org.garrivel.android.tvlab.mobile.tv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

/**
 * Binds the category pager, its tabs, progress indicators and overlay dock.
 */
public class TvGuidePhonePagerFragment_ViewBinding implements Unbinder {
  private TvGuidePhonePagerFragment target;

  /**
   * Each lookup fails when its id is missing from source or the view is not of the requested type,
   * so all five fields are non-null once this returns.
   */
  public TvGuidePhonePagerFragment_ViewBinding(TvGuidePhonePagerFragment target, View source) {
    this.target = target;

    target.mCategoriesPager = Utils.findRequiredViewAsType(source, R.id.tv_guide_phone_pager_fragment_view_pager, "field 'mCategoriesPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tv_guide_phone_pager_fragment_view_pager_tabs, "field 'mTabLayout'", TabLayout.class);
    target.mMainProgressIndicatorView = Utils.findRequiredViewAsType(source, R.id.tv_guide_phone_pager_main_progress_indicator, "field 'mMainProgressIndicatorView'", ProgressModalView.class);
    target.mOverlayProgressIndicatorView = Utils.findRequiredViewAsType(source, R.id.tv_guide_phone_pager_overlay_progress_indicator, "field 'mOverlayProgressIndicatorView'", ProgressBar.class);
    target.mOverlayDock = Utils.findRequiredViewAsType(source, R.id.tv_guide_phone_pager_fragment_overlay, "field 'mOverlayDock'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    TvGuidePhonePagerFragment target = this.target;
    // The target was nulled by a previous unbind, so this is a second call and is refused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is cleared here, so the fragment holds none of these views
    // after unbinding.
    target.mCategoriesPager = null;
    target.mTabLayout = null;
    target.mMainProgressIndicatorView = null;
    target.mOverlayProgressIndicatorView = null;
    target.mOverlayDock = null;
  }
}
