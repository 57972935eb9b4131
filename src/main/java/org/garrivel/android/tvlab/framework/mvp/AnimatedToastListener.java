/*
 * Hides a toast's message view once its animation ends, unless the toast is persistent, in which
 * case the view stays visible after its fade-in.
 */
package org.garrivel.android.tvlab.framework.mvp;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

import org.garrivel.android.tvlab.framework.anim.AnimatorListenerWrapper;

class AnimatedToastListener extends AnimatorListenerWrapper {

    final MvpBaseView outerView;
    final boolean isPersistent;
    final TextView animatedMessageView;

    AnimatedToastListener(MvpBaseView view, boolean isPersistent, TextView animatedMessageView) {
        super();

        this.outerView = view;
        this.isPersistent = isPersistent;
        this.animatedMessageView = animatedMessageView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android also calls onAnimationEnd after cancel, so a toast that is replaced while still
        // running is hidden here before the new text is shown.
        if (!isPersistent) {
            animatedMessageView.setVisibility(View.GONE);
        }
    }
}
