/*
 * Base for views that show progress, errors and short animated messages. Each call first asks the
 * subclass hooks getProgressModal and getAnimatedMessageView. When these return null, as they do
 * by default, it falls back to a ProgressDialog or AlertDialog built on the stored context.
 * showError dismisses progress first and keeps at most one error dialog open. Toasts share one
 * animator field, so a new toast cancels the running one before it starts.
 */
package org.garrivel.android.tvlab.framework.mvp;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.login.LoginImplActivity;

public abstract class MvpBaseView {

    protected Context mContext;
    /**
     * Built in the constructor and again lazily by showProgress, because dismissProgress sets it
     * to null.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Last error dialog built; the next showError dismisses it if it is still showing.
     */
    private AlertDialog mErrorDialog;
    /**
     * Fade-in length used only for persistent toasts; other toasts run for the caller's duration.
     */
    private static final long TOAST_FADE_DURATION_MS = 300L;
    /**
     * Animator of the current toast, kept so that the next toast can cancel it.
     */
    private ObjectAnimator mToastAnimator;

    public MvpBaseView(Context context) {
        mContext = context;
        mProgressDialog = new ProgressDialog(mContext);
    }

    public void showProgress(int messageResId) {

        // Showing a dialog on a finishing or destroyed activity would fail, so the call does
        // nothing then.
        if (mContext instanceof Activity)
            if (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed())
                return;

        ProgressModalView progressModalView = getProgressModal();
        if (progressModalView != null) {
            progressModalView.show(messageResId);
            return;
        }
        // Recreated here because dismissProgress clears the field after each dismiss.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext);

        // A resource id of zero gives an empty message instead of a resource lookup.
        mProgressDialog.setMessage(messageResId != 0
                ? mProgressDialog.getContext().getString(messageResId)
                : "");

        mProgressDialog.show();
    }

    public void showProgress() {

        if (mContext instanceof Activity)
            if (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed())
                return;

        ProgressModalView progressModalView = getProgressModal();
        if (progressModalView != null) {
            progressModalView.show();
            return;
        }
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext);

        // Clears any message left on the reused dialog by the other overload.
        mProgressDialog.setMessage(null);
        mProgressDialog.show();
    }

    public void dismissProgress() {

        ProgressModalView progressModalView = getProgressModal();
        // When the modal view is present it takes over, and the dialog is left alone.
        if (progressModalView != null) {
            progressModalView.dismiss();
            return;
        }
        // close progress dialog if opened
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // do not attempt to use progress dialog if activity has been stopped/destroyed
            Context context = ((ContextWrapper)mProgressDialog.getContext()).getBaseContext();
            // getBaseContext unwraps the dialog's context so that the activity state check can
            // apply to it.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed())
                    dismissWithExceptionHandling(mProgressDialog);
            } else dismissWithExceptionHandling(mProgressDialog);
        }

        // Cleared even when dismiss was skipped, so the next showProgress builds a fresh dialog on
        // mContext.
        mProgressDialog = null;
    }

    private void dismissWithExceptionHandling(ProgressDialog progressDialog) {
        // ignore any failure on dismiss
        try { progressDialog.dismiss();
        } catch (Exception e) {}
    }

    /**
     * Without listeners and with a message view, the text goes to an animated toast and null is
     * returned. Otherwise an AlertDialog with a single OK button gets only the first listener.
     * Null is also returned when building or showing the dialog throws.
     */
    public AlertDialog showError(int messageResId, DialogInterface.OnClickListener... onClickListeners) {
        dismissProgress();

        if ((getAnimatedMessageView()) != null && onClickListeners.length == 0) {

            showAnimatedToast(messageResId);
            return null;

        } else {
            try {
                // A dialog that is still showing is closed before the field is replaced, so only
                // one error dialog stays open.
                if (mErrorDialog != null && mErrorDialog.isShowing()) {
                    mErrorDialog.dismiss();
                }
                return mErrorDialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.app_name)
                        .setMessage(messageResId)
                        .setPositiveButton(R.string.button_label_ok, onClickListeners.length > 0 ? onClickListeners[0] : null)
                        .show();
            }
            // ignore errors, e.g. when the dialog cannot be shown
            catch (Exception e) { return null; }
        }
    }

    public void showAnimatedToast(@StringRes int messageResId) {
        // Default toast: 3000 ms, and not persistent.
        showAnimatedToast(mContext.getString(messageResId), 3000L, false);
    }

    /**
     * Same branching as the resource overload, but for a ready-made string.
     */
    public AlertDialog showError(String message, DialogInterface.OnClickListener... onClickListeners) {
        dismissProgress();

        if ((getAnimatedMessageView()) != null && onClickListeners.length == 0) {

            showAnimatedToast(message);
            return null;

        } else {
            try {
                if (mErrorDialog != null && mErrorDialog.isShowing()) {
                    mErrorDialog.dismiss();
                }
                return mErrorDialog = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(R.string.button_label_ok, onClickListeners.length > 0 ? onClickListeners[0] : null)
                        .show();
            }
            // ignore errors, e.g. when the dialog cannot be shown
            catch (Exception e) { return null; }
        }
    }

    public void showAnimatedToast(String message) {
        showAnimatedToast(message, 3000L, false);
    }

    /**
     * Shows the message in the subclass's message view: it fades in, stays and, unless persistent,
     * fades out by the end of duration, when AnimatedToastListener hides the view.
     */
    public void showAnimatedToast(String message, long duration, boolean persistent) {
        TextView messageView = getAnimatedMessageView();
        if (messageView == null)
            return;

        // A toast still running is ended first, so its end does not hide the new message.
        if (mToastAnimator != null) {
            mToastAnimator.cancel();
        }
        messageView.setText(message);
        // Alpha starts at 0 so the fade-in begins from invisible, even if an earlier toast left
        // the view opaque.
        messageView.setAlpha(0f);
        messageView.setVisibility(View.VISIBLE);

        // Keyframes at fractions of the duration: fade in over the first 10%, hold until 90%, then
        // fade out. With 3000 ms that gives 300 ms in, 2400 ms shown and 300 ms out.
        PropertyValuesHolder alpha = persistent
                ? PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
                : PropertyValuesHolder.ofKeyframe(View.ALPHA,
                        Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(0.1f, 1f),
                        Keyframe.ofFloat(0.9f, 1f), Keyframe.ofFloat(1f, 0f));
        mToastAnimator = ObjectAnimator.ofPropertyValuesHolder(messageView, alpha);
        // A persistent toast only fades in over 300 ms, then stays, because its listener does not
        // hide it.
        mToastAnimator.setDuration(persistent ? TOAST_FADE_DURATION_MS : duration);
        mToastAnimator.addListener(new AnimatedToastListener(this, persistent, messageView));
        mToastAnimator.start();
    }

    /**
     * Hides the view at once; the running animator, if any, is not cancelled.
     */
    public void hideAnimatedToast() {
        TextView messageView = getAnimatedMessageView();
        if (messageView == null)
            return;

        if (messageView != null) {
            messageView.setVisibility(View.GONE);
        }
    }

    public void logout() {

        // Only a FragmentActivity context can start login and finish itself; any other context
        // makes this a no-op.
        if (!(mContext instanceof FragmentActivity)) return;

        // display login window

        Intent intent = new Intent(mContext, LoginImplActivity.class);
        // SINGLE_TOP reuses a login activity already at the top of the task instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(LoginImplActivity.INTENT_EXTRA_RESET_LOGIN, false);
        intent.putExtra("INTENT_EXTRA_AUTO_LOGIN", false);
        // The current activity is finished right after the start, so Back does not return to it.
        mContext.startActivity(intent);
        ((FragmentActivity) mContext).finish();
    }

    /**
     * Default implementation.
     * @return null
     */
    public TextView getAnimatedMessageView() { return null; }

    /**
     * Default implementation.
     * @return null
     */
    public ProgressModalView getProgressModal() { return null; }

}
