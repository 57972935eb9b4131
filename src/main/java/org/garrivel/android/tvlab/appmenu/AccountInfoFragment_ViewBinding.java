/*
 * Connects AccountInfoFragment's view fields and click handlers to a view hierarchy, and undoes
 * this in unbind. The constructor looks up each id in the source view, checks that it is present
 * and of the expected type, and assigns it to the fragment's fields. Four clickable views also get
 * listeners that call the fragment's handler methods, and they are kept here so those listeners
 * can be removed later. unbind clears the fragment's fields and the listeners, and may be called
 * only once.
 */
package org.garrivel.android.tvlab.appmenu;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class AccountInfoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; setting it to null is how a second unbind is detected.
   */
  private AccountInfoFragment target;

  /**
   * These are the views whose listeners are set here, kept only so that unbind can detach them.
   */
  private View statsButtonView;
  private View privacyPolicyButtonView;
  private View crashToReportButtonView;
  private View apiChangeButtonView;

  @UiThread
  public AccountInfoFragment_ViewBinding(final AccountInfoFragment target, View source) {
    this.target = target;

    // A missing view or a wrong type makes the lookup throw, and the quoted description names the
    // field in the error.
    target.mLoginView = Utils.findRequiredViewAsType(source, R.id.account_info_login, "field 'mLoginView'", TextView.class);
    target.mStartedDateView = Utils.findRequiredViewAsType(source, R.id.account_info_started, "field 'mStartedDateView'", TextView.class);
    target.mExpirationDateView = Utils.findRequiredViewAsType(source, R.id.account_info_expires, "field 'mExpirationDateView'", TextView.class);
    target.mNowDateView = Utils.findRequiredViewAsType(source, R.id.account_info_now_date, "field 'mNowDateView'", TextView.class);
    target.mDeviceModelView = Utils.findRequiredViewAsType(source, R.id.account_info_model, "field 'mDeviceModelView'", TextView.class);
    target.mAppVersionView = Utils.findRequiredViewAsType(source, R.id.account_info_app_version, "field 'mAppVersionView'", TextView.class);
    target.mDeveloperFunctionsBlock = Utils.findRequiredView(source, R.id.account_info_group_developer_functions, "field 'mDeveloperFunctionsBlock'");
    target.mApiUriTextView = Utils.findRequiredViewAsType(source, R.id.account_info_api_uri_text, "field 'mApiUriTextView'", TextView.class);
    View view;
    // The stats button is both stored in a field and wired to onStats, so one lookup serves both;
    // castView then checks that it is a Button.
    view = Utils.findRequiredView(source, R.id.account_info_stats_button, "field 'mStatsButton' and method 'onStats'");
    target.mStatsButton = Utils.castView(view, R.id.account_info_stats_button, "field 'mStatsButton'", Button.class);
    statsButtonView = view;
    // DebouncingOnClickListener ignores clicks that follow the first in quick succession until it
    // re-enables itself, so a rapid double press calls onStats once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStats();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_info_privacy_policy_button, "field 'mPrivacyPolicyButton' and method 'onPrivacyPolicyClicked'");
    target.mPrivacyPolicyButton = Utils.castView(view, R.id.account_info_privacy_policy_button, "field 'mPrivacyPolicyButton'", Button.class);
    privacyPolicyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_info_crash_to_report_button, "field 'mCrashToReportButton' and method 'onCrashToReport'");
    target.mCrashToReportButton = Utils.castView(view, R.id.account_info_crash_to_report_button, "field 'mCrashToReportButton'", Button.class);
    crashToReportButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCrashToReport();
      }
    });
    target.mProgressIndicator = Utils.findRequiredViewAsType(source, R.id.account_info_progress, "field 'mProgressIndicator'", ProgressModalView.class);
    // The API-change button has no field in the fragment; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.account_info_api_uri_change_button, "method 'onApiChangeClicked'");
    apiChangeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onApiChangeClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountInfoFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views that belong to a released layout.
    target.mLoginView = null;
    target.mStartedDateView = null;
    target.mExpirationDateView = null;
    target.mNowDateView = null;
    target.mDeviceModelView = null;
    target.mAppVersionView = null;
    target.mDeveloperFunctionsBlock = null;
    target.mApiUriTextView = null;
    target.mStatsButton = null;
    target.mPrivacyPolicyButton = null;
    target.mCrashToReportButton = null;
    target.mProgressIndicator = null;

    // The listeners capture the fragment, so they are removed from each view before the view
    // references are dropped; otherwise the views would keep the fragment reachable.
    statsButtonView.setOnClickListener(null);
    statsButtonView = null;
    privacyPolicyButtonView.setOnClickListener(null);
    privacyPolicyButtonView = null;
    crashToReportButtonView.setOnClickListener(null);
    crashToReportButtonView = null;
    apiChangeButtonView.setOnClickListener(null);
    apiChangeButtonView = null;
  }
}
