/*
 * Binds the fragment's list, caption and separator fields to views in an inflated layout by
 * resource id, and clears them again on unbind. The constructor uses Butter Knife's required
 * lookups, which fail when an id is absent from the layout. unbind works once: it drops the target
 * first, so a second call throws IllegalStateException.
 */
package org.garrivel.android.tvlab.vod.guide.series;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class VodItemContentFragment_ViewBinding implements Unbinder {
    private VodItemContentFragment target;

    public VodItemContentFragment_ViewBinding(VodItemContentFragment target, View source)  {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.vod_item_content_list, "field 'listView'", RecyclerView.class);
        target.captionView = Utils.findRequiredViewAsType(source, R.id.vod_item_content_caption, "field 'captionView'", TextView.class);
        target.captionSeparatorView = Utils
                .findRequiredView(source, R.id.vod_item_content_caption_separator, "field 'captionSeparatorView'");
    }

    @Override
    public void unbind()  {
        VodItemContentFragment target = this.target;
        if (target == null) { throw new IllegalStateException("Bindings already cleared.");}

        this.target = null;

        target.listView = null;
        target.captionView = null;
        target.captionSeparatorView = null;
    }
}
