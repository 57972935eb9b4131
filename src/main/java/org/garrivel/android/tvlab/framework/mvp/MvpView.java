/*
 * Operations a presenter uses to drive a view: show or dismiss progress, report errors by string
 * or resource with optional click listeners, and log out; MvpBasePresenter.onError calls showError
 * and logout through it.
 */
package org.garrivel.android.tvlab.framework.mvp;

import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

public interface MvpView<T extends MvpPresenter> {

    void showProgress(@StringRes int messageResId);

    void showProgress();

    void dismissProgress();

    AlertDialog showError(@StringRes int messageResId, DialogInterface.OnClickListener... onClickListeners);

    AlertDialog showError(String message, DialogInterface.OnClickListener... onClickListeners);

    void logout();

}
