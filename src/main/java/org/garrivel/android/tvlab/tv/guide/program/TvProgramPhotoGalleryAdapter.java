/*
 * Feeds a RecyclerView with one cell per TvProgramCredit, inflating the item layout in
 * onCreateViewHolder and filling the photo through Glide and the name text in onBindViewHolder.
 * The credit list is stored as given, not copied, so whoever changes it must notify the adapter.
 */
package org.garrivel.android.tvlab.tv.guide.program;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramCredit;

/**
 * Gallery of a program's credits: each cell shows the person's first photo and name.
 */
public class TvProgramPhotoGalleryAdapter
        extends RecyclerView.Adapter<TvProgramPhotoGalleryAdapter.CreditViewHolder> {

    private final Context mContext;
    private final List<TvProgramCredit> mCredits;

    public TvProgramPhotoGalleryAdapter(Context context, List<TvProgramCredit> credits) {
        mContext = context;
        mCredits = credits;
    }

    @Override
    public CreditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.tv_program_photo_gallery_item, parent, false);
        return new CreditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CreditViewHolder holder, int position) {
        // position is always below getItemCount, so the list is non-null here.
        TvProgramCredit credit = mCredits.get(position);
        List<Uri> photos = credit.getPhotoUris();
        Glide.with(mContext)
                .setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.semi_transparent_100_60))
                .load(photos != null && !photos.isEmpty() ? photos.get(0) : null)
                .into(holder.mPhotoView);
        holder.mNameView.setText(credit.getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cell is ever bound.
        return mCredits == null ? 0 : mCredits.size();
    }

    static class CreditViewHolder extends RecyclerView.ViewHolder {
        final ImageView mPhotoView;
        final TextView mNameView;

        CreditViewHolder(View view) {
            super(view);
            // The views are looked up once per holder and reused on every bind.
            mPhotoView = view.findViewById(R.id.tv_program_photo_gallery_item_photo);
            mNameView = view.findViewById(R.id.tv_program_photo_gallery_item_name);
        }
    }
}
