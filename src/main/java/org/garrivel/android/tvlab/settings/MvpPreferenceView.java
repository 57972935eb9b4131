/*
 * Base for views that host preference screens. It lets presenters look up preferences and
 * categories by key and reach the hosting activity, for example to offer a restart after a change.
 */
package org.garrivel.android.tvlab.settings;

import android.app.Activity;
import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.mvp.MvpView;

public abstract class MvpPreferenceView extends MvpBaseView implements MvpView {

  public MvpPreferenceView(Context context) {
    super(context);
  }

  public abstract Preference findPreference(CharSequence key);
  public abstract PreferenceCategory findPreferenceCategory(CharSequence key);
  public abstract Activity getActivity();
}
