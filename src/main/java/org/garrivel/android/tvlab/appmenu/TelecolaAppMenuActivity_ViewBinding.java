/*
 * Binds views from the activity's layout into fields of TelecolaAppMenuActivity and later clears
 * them again. The constructor looks up each required view by resource id under the source view,
 * casts it to the expected type and stores it in the matching activity field. unbind nulls those
 * same fields and may run only once per binding. The single-argument constructor searches the
 * window's decor view, so the activity's content view must already be set when it is built.
 */
package org.garrivel.android.tvlab.appmenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class TelecolaAppMenuActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; a null value here marks the bindings as already cleared.
   */
  private TelecolaAppMenuActivity target;

  public TelecolaAppMenuActivity_ViewBinding(TelecolaAppMenuActivity target) {
    // Uses the decor view so the lookup covers the whole window, including the content set with
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public TelecolaAppMenuActivity_ViewBinding(TelecolaAppMenuActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type fails the constructor
    // instead of leaving a null field, and the quoted field name identifies the field in that
    // error.
    target.topMenuItemHighlight = Utils.findRequiredViewAsType(source, R.id.app_menu_top_item_highlight, "field 'topMenuItemHighlight'", ImageView.class);
    target.menuItemViewTelecolaTv = Utils.findRequiredViewAsType(source, R.id.app_menu_top_item_telecola_tv, "field 'menuItemViewTelecolaTv'", ViewGroup.class);
    target.menuItemTelecolaTvBadge = Utils.findRequiredViewAsType(source, R.id.app_menu_top_item_telecola_tv_badge, "field 'menuItemTelecolaTvBadge'", TextView.class);
    target.menuItemViewPremier = Utils.findRequiredViewAsType(source, R.id.app_menu_top_item_premier, "field 'menuItemViewPremier'", ViewGroup.class);
    target.menuItemPremierBadge = Utils.findRequiredViewAsType(source, R.id.app_menu_top_item_premier_badge, "field 'menuItemPremierBadge'", TextView.class);
    target.menuItemViewMegogo = Utils.findRequiredViewAsType(source, R.id.app_menu_top_item_megogo, "field 'menuItemViewMegogo'", ViewGroup.class);
    target.menuItemMegogoBadge = Utils.findRequiredViewAsType(source, R.id.app_menu_top_item_megogo_badge, "field 'menuItemMegogoBadge'", TextView.class);
    target.menuItemViewAccount = Utils.findRequiredViewAsType(source, R.id.app_menu_item_account, "field 'menuItemViewAccount'", ViewGroup.class);
    target.menuItemAccountLogo = Utils.findRequiredViewAsType(source, R.id.app_menu_item_account_logo, "field 'menuItemAccountLogo'", ImageView.class);
    target.menuItemAccountLabel = Utils.findRequiredViewAsType(source, R.id.app_menu_item_account_label, "field 'menuItemAccountLabel'", TextView.class);
    target.menuItemViewSettings = Utils.findRequiredViewAsType(source, R.id.app_menu_item_settings, "field 'menuItemViewSettings'", ViewGroup.class);
    target.menuItemSettingsLabel = Utils.findRequiredViewAsType(source, R.id.app_menu_item_settings_label, "field 'menuItemSettingsLabel'", TextView.class);
    target.menuItemSettingsLogo = Utils.findRequiredViewAsType(source, R.id.app_menu_item_settings_logo, "field 'menuItemSettingsLogo'", ImageView.class);
    target.progressIndicator = Utils.findRequiredViewAsType(source, R.id.app_menu_progress, "field 'progressIndicator'", ProgressModalView.class);
  }

  @Override
  public void unbind() {
    TelecolaAppMenuActivity target = this.target;
    // A second unbind call throws here instead of silently running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first, so even a partial failure below cannot make a
    // later unbind look valid.
    this.target = null;

    // Nulling every bound field drops the activity's references to these views once the binding is
    // released.
    target.topMenuItemHighlight = null;
    target.menuItemViewTelecolaTv = null;
    target.menuItemTelecolaTvBadge = null;
    target.menuItemViewPremier = null;
    target.menuItemPremierBadge = null;
    target.menuItemViewMegogo = null;
    target.menuItemMegogoBadge = null;
    target.menuItemViewAccount = null;
    target.menuItemAccountLogo = null;
    target.menuItemAccountLabel = null;
    target.menuItemViewSettings = null;
    target.menuItemSettingsLabel = null;
    target.menuItemSettingsLogo = null;
    target.progressIndicator = null;
  }
}
