package org.garrivel.android.tvlab.appmenuleanback;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.info.AccountInfoPresenter;
import org.garrivel.android.tvlab.info.GeneralInfoPresenter;

/**
 * Shows the account and device information of the TV app menu as a read-only preference screen.
 */
public class LeanbackInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Utils.getFontSizeTheme(this));
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new InfoPreferenceFragment())
                    .commit();
        }
    }

    public static class InfoPreferenceFragment extends LeanbackPreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.info_leanback, rootKey);
            // The presenters fill the summaries of the account and the general keys.
            new AccountInfoPresenter(this);
            new GeneralInfoPresenter(this);
        }
    }
}
