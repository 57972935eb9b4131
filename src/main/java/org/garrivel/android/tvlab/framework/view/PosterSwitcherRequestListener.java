package org.garrivel.android.tvlab.framework.view;

import android.graphics.drawable.Drawable;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide listener for posters loaded into the switcher's next view: once a poster is ready the
 * switcher flips to it. A failed load leaves the current poster up.
 */
public class PosterSwitcherRequestListener implements RequestListener<Drawable> {

    private final ViewSwitcher mViewSwitcher;

    public PosterSwitcherRequestListener(ViewSwitcher viewSwitcher) {
        mViewSwitcher = viewSwitcher;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        mViewSwitcher.showNext();
        // false: Glide still puts the image into the target view
        return false;
    }
}
