package org.garrivel.android.tvlab.framework.fragment;

import androidx.fragment.app.Fragment;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;

/**
 * Fragment whose subclass creates the presenter (in onAttach or onCreateView); the base starts it
 * each time the fragment starts.
 */
public abstract class MvpFragment<P extends MvpPresenter> extends Fragment {

    protected P mPresenter;

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.start();
        }
    }
}
