/*
 * Binds the card fragment's annotated fields to views in an inflated layout and wires the close
 * button. The constructor looks up each required view by id, checks its type and assigns it to the
 * fragment; missing views fail with the field description in the message. unbind clears every
 * field and the click listener, and may run only once per binding.
 */
package org.garrivel.android.tvlab.mobile.vod.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import org.garrivel.android.tvlab.R;

public class VodCardPhoneFragment_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and nulled by unbind; null marks the binding as cleared.
     */
    private VodCardPhoneFragment target;

    /**
     * Kept so that unbind can remove the click listener.
     */
    private View closeButtonView;

    @UiThread
    public VodCardPhoneFragment_ViewBinding(VodCardPhoneFragment target,
                                            View source) {
        this.target = target;

        // Throws if the view is missing or has the wrong type, naming the field in the message.
        target.mRootView = Utils.findRequiredViewAsType(source,
                R.id.vod_card_phone, "field 'mRootView'",
                ViewGroup.class);

        target.mVideoViewBlock = Utils.findRequiredViewAsType(source,
                R.id.vod_card_phone_video_block,
                "field 'mVideoViewBlock'", ViewGroup.class);

        target.mDataViewBlock = Utils.findRequiredViewAsType(source,
                R.id.vod_card_phone_data_block,
                "field 'mDataViewBlock'", ViewGroup.class);

        target.mGestureVideoOverlay = Utils.findRequiredViewAsType(source,
                R.id.vod_card_phone_gesture_video_overlay,
                "field 'mGestureVideoOverlay'", FrameLayout.class);

        View view;
        // The button is looked up once and cast separately, because the same view serves both the
        // field and the click handler.
        view = Utils.findRequiredView(source, R.id.vod_card_phone_video_close_button,
                "field 'mCloseButton' and method 'onCloseButtonClick'");
        target.mCloseButton = Utils.castView(view, R.id.vod_card_phone_video_close_button,
                "field 'mCloseButton'", ImageButton.class);
        closeButtonView = view;
        // Clicks go through ButterKnife's debouncing listener to the fragment's close handler.
        closeButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseButtonClick();
            }
        });

        target.mTitleTextView = Utils.findRequiredViewAsType(source,
                R.id.vod_card_phone_title, "field 'mTitleTextView'",
                TextView.class);

        // Kept as a plain View, so no type check is made.
        target.mDataTablePageView = Utils.findRequiredView(source,
                R.id.vod_card_phone_data_table_page, "field 'mDataTablePageView'");
        target.mDataTableTextView = Utils.findRequiredViewAsType(source,
                R.id.vod_card_phone_data_table_text,
                "field 'mDataTableTextView'", TextView.class);
        target.mContentTabLayout = Utils.findRequiredViewAsType(source,
                R.id.vod_card_phone_content_view_tabs,
                "field 'mContentTabLayout'", TabLayout.class);
        target.mContentViewPager = Utils.findRequiredViewAsType(source,
                R.id.vod_card_phone_content_view_pager,
                "field 'mContentViewPager'", ViewPager.class);
        target.mMessageToast = Utils.findRequiredViewAsType(source,
                R.id.vod_card_phone_message_overlay,
                "field 'mMessageToast'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VodCardPhoneFragment target = this.target;
        // A second call throws, because target was cleared by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Every bound field is cleared, so the fragment no longer holds the layout's views.
        target.mRootView = null;
        target.mVideoViewBlock = null;
        target.mDataViewBlock = null;
        target.mGestureVideoOverlay = null;
        target.mCloseButton = null;
        target.mTitleTextView = null;
        target.mDataTablePageView = null;
        target.mDataTableTextView = null;
        target.mContentTabLayout = null;
        target.mContentViewPager = null;
        target.mMessageToast = null;

        // The listener is removed so the button no longer references the fragment.
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
