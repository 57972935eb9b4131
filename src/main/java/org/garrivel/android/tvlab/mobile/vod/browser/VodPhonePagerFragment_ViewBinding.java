/*
 * Binds five views of the pager fragment's layout into its fields in one constructor call and
 * nulls all five on unbind. Every lookup is required, so a layout lacking any of the ids makes the
 * constructor throw before the later fields are set. A second unbind also throws.
 */
package org.garrivel.android.tvlab.mobile.vod.browser;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.mobile.vod.browser.views.VodPhoneNavigationOverlay;

/**
 * Binds the units pager, its navigation overlay, both tab bars and the overlay dock.
 */
public class VodPhonePagerFragment_ViewBinding implements Unbinder {
  private VodPhonePagerFragment target;

  public VodPhonePagerFragment_ViewBinding(VodPhonePagerFragment target, View source) {
    this.target = target;

    // The overlay is typed as the custom overlay class, so the layout must use that class for this
    // id.
    target.mNavigationOverlay = Utils.findRequiredViewAsType(source, R.id.vod_guide_phone_pager_fragment_view_pager_navigation_overlay, "field 'mNavigationOverlay'", VodPhoneNavigationOverlay.class);
    target.mUnitsPager = Utils.findRequiredViewAsType(source, R.id.vod_guide_phone_pager_fragment_view_pager, "field 'mUnitsPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.vod_guide_phone_pager_fragment_view_pager_tabs, "field 'mTabLayout'", TabLayout.class);
    target.mBottomTabLayout = Utils.findRequiredViewAsType(source, R.id.vod_guide_phone_pager_fragment_bottom_tabs, "field 'mBottomTabLayout'", TabLayout.class);
    target.mOverlayDock = Utils.findRequiredViewAsType(source, R.id.vod_guide_phone_pager_fragment_overlay, "field 'mOverlayDock'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    VodPhonePagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes this binding single use.
    this.target = null;

    target.mNavigationOverlay = null;
    target.mUnitsPager = null;
    target.mTabLayout = null;
    target.mBottomTabLayout = null;
    target.mOverlayDock = null;
  }
}
