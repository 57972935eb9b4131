/*
 * Shows a streaming server choice loaded from the server and saves a new pick remotely. Each
 * onStart requests the current stream server setting. On success the list is filled from the
 * system settings' server set and a change listener is installed; on failure an alert is shown if
 * the fragment is still attached. During a save, progress is shown through the host activity when
 * it implements Listener. A pick changes the preference and the set's selection only after the
 * server accepts it.
 */
package org.garrivel.android.tvlab.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenu.AppMenuPane;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServerItem;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideStreamServersSet;

public class ServerPreferenceFragment extends PreferenceFragmentCompat implements AppMenuPane {

  private TvDataContract dataSource;
  /**
   * Null when the host activity does not implement Listener; progress is then not shown.
   */
  private Listener mListener;

  private boolean mHasFocus = false;

  @Override
  public void onCreatePreferences(Bundle bundle, String rootKey) {
    dataSource = App.getComponent().getTvDataSource();
    setPreferencesFromResource(R.xml.server_settings, rootKey);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Listener) {
      mListener = (Listener) context;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so returning to the screen reloads the setting and installs the
    // listener again.
    App.getComponent().getTvDataSource().getStreamServerSetting(
        item -> initStreamServerPreferences(item), e-> {
        Context ctx = getContext();
          if (ctx != null) {
            new AlertDialog.Builder(ctx)
                .setTitle(R.string.app_name)
                .setMessage(RetrofitErrorHelper.parseError(
                    getContext(), e, getString(R.string.error_getting_stream_server_setting)))
                .setPositiveButton(R.string.button_label_ok, null)
                .show();
          }
        });
  }

  private void initStreamServerPreferences(TvGuideStreamServerItem streamServerItem) {
    final ListPreference listPreference =
        (ListPreference) findPreference(getString(R.string.pref_key_streaming_server));
    final TvGuideStreamServersSet streamServersSet =
        dataSource.getSystemSettings().getStreamServersSet();

    listPreference.setEntries(streamServersSet.getPreferenceTitlesArray());
    listPreference.setEntryValues(streamServersSet.getPreferenceIdsArray());

    // The item returned by the request takes precedence; the set's own selection is used when the
    // request returned null.
    final TvGuideStreamServerItem selectedServer =
        streamServerItem != null ? streamServerItem : streamServersSet.getSelectedServer();
    listPreference.setDefaultValue(selectedServer.getId());
    listPreference.setValue(selectedServer.getId());
    // The choice appears in the title rather than the summary: the server label, then ": ", then
    // the server name.
    listPreference.setTitle(getString(R.string.preferences_streaming_category_server) + ": " + selectedServer.getTitle());

    listPreference.setOnPreferenceChangeListener((p, v) -> {
      if (mListener != null) {
        mListener.showProgress();
      }
      dataSource.setStreamServerSetting(
          (String) v,
          () -> {
            if (mListener != null) {
              mListener.dismissProgress();
            }
            final TvGuideStreamServerItem server = streamServersSet.getServerById(v.toString());
            ((ListPreference) p).setValue(server.getId());
            // The preference's context: the fragment may be detached when the answer comes.
            p.setTitle(p.getContext().getString(R.string.preferences_streaming_category_server) + ": " + server.getTitle());
            streamServersSet.setSelectedServer(server, true);
          },
          e -> {
            if (mListener != null) {
              mListener.dismissProgress();
            }
            // Once the user has left the screen there is no context for the message.
            if (getContext() == null) return;
            String errMessage = RetrofitErrorHelper.parseError(getContext(), e,
                getString(R.string.error_saving_stream_server_preference));
            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle(R.string.app_name)
                .setMessage(errMessage)
                .setPositiveButton(R.string.button_label_ok, null)
                .show();
          });
      // False keeps ListPreference from storing the value itself; the success callback sets it
      // once the server has accepted it.
      return false;
    });
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The list takes focus as soon as its view exists.
    view.requestFocus();
  }

  @Override
  public void onFocusSent() {
    mHasFocus = true;
  }

  @Override
  public boolean isFocusReceived() {
    return mHasFocus;
  }

  /**
   * Implemented by the host activity to show and hide progress while a save is in flight.
   */
  public interface Listener {
    void showProgress();
    void dismissProgress();
  }
}
