package org.garrivel.android.tvlab.vod.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.devbrackets.android.exomedia.ui.widget.VideoControlsLeanback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.contract.TvDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;

public class ExoVodVideoControlsLeanback extends VideoControlsLeanback {
    public static final String TAG = "ExoVodVideoControlsLeanback";

    /**
     * 60 * 1000 ms is one minute; the faster amount below is 5 * 60 * 1000 = 300000 ms, five
     * minutes.
     */
    public static final long FAST_FORWARD_REWIND_AMOUNT_DEFAULT = 60 * 1000L;
    public static final long FAST_FORWARD_REWIND_AMOUNT_FASTER = 5 * 60 * 1000L;

    /**
     * Starts at the default amount, and only the remapped remote keys in handleKeyEvent() change
     * it. D-pad seeks reuse whatever amount was set last.
     */
    private long fastForwardRewindAmountMillis = FAST_FORWARD_REWIND_AMOUNT_DEFAULT;
    private TvDataContract dataSource;
    CustomRemoteKeyListener remoteKeyListener;

    public ExoVodVideoControlsLeanback(Context context) {
        super(context);
    }

    public ExoVodVideoControlsLeanback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoVodVideoControlsLeanback(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExoVodVideoControlsLeanback(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setup(Context context) {
        super.setup(context);
        this.dataSource = App.getComponent().getTvDataSource();
        // Swaps in the listener whose seek handlers step by getFastForwardRewindAmount().
        this.internalListener = new ExtendedLeanbackInternalListener();
        registerForInput();
        // A view gets key events only while it has focus, so it must be focusable for the key
        // listener to fire.
        setFocusable(true);
    }

    @Override
    protected void retrieveViews() {
        super.retrieveViews();

        //
        // This block modifies the sizes of the various visual elements
        //
        progressBar.setProgressDrawable(
                ContextCompat.getDrawable(
                        getContext(),
                        R.drawable.tv_player_control_progress_bar));
        ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
        layoutParams.height = convertDpToPx(12);
        progressBar.setLayoutParams(layoutParams);
        currentTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        endTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
    }

    /**
     * Converts DP to pixels, rounded to the nearest integer.
     */
    private int convertDpToPx(int dp) {
        // This scales by the display density. For example, density 2 means 12 dp becomes 24 px.
        return Math.round(
                dp * getResources().getDisplayMetrics().density
        );
    }

    @Override
    protected void registerForInput() {
        super.registerForInput();
        this.remoteKeyListener = new CustomRemoteKeyListener();
        setOnKeyListener(remoteKeyListener);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.playback_controls_leanback;
    }

    public long getFastForwardRewindAmount() {
        return fastForwardRewindAmountMillis;
    }

    protected void setFastForwardRewindAmount(long fastForwardRewindAmountMillis) {
        this.fastForwardRewindAmountMillis = fastForwardRewindAmountMillis;
    }

    /**
     * Passes key events that the parent listener accepted on to handleKeyEvent().
     */
    protected class CustomRemoteKeyListener extends RemoteKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only events the parent listener reports as handled get to handleKeyEvent(). Events
            // it rejects return false here.
            boolean superHandled = super.onKey(v, keyCode, event);
            if (!superHandled) {
                return false;
            } else {
                return handleKeyEvent(keyCode, event);
            }
        }
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        //
        // Step 1.
        // Try check if the key is one that has been configured by
        // the user and use it for rewind/fast forward.
        //
        RemoteControlFunction fn = null;

        // If the mapping throws, the error is only logged and fn stays null, so step 2 still
        // handles the D-pad keys.
        try {
            fn = dataSource.getSystemSettings()
                    .getRemoteControlSet()
                    .mapCodeToKey(keyCode);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(
                    String.format(
                            Locale.ENGLISH,
                            "ERROR/%s @handleExtraRemoteControlKey: exception when mapping key code %d",
                            TAG,
                            keyCode
                    )
            );
        }

        if (fn != null) {
            switch (fn) {
                //
                // Default-speed version of fast forward and rewind
                case REWIND_LEFT:
                    // The amount is set before the click because the seek reads it when the click
                    // is handled.
                    setFastForwardRewindAmount(FAST_FORWARD_REWIND_AMOUNT_DEFAULT);
                    onRewindClick();
                    return true;

                case REWIND_RIGHT:
                    setFastForwardRewindAmount(FAST_FORWARD_REWIND_AMOUNT_DEFAULT);
                    onFastForwardClick();
                    return true;
                //
                // Faster version of fast forward and rewind
                case REWIND_LEFT_FASTER:
                    setFastForwardRewindAmount(FAST_FORWARD_REWIND_AMOUNT_FASTER);
                    onRewindClick();
                    return true;

                case REWIND_RIGHT_FASTER:
                    setFastForwardRewindAmount(FAST_FORWARD_REWIND_AMOUNT_FASTER);
                    onFastForwardClick();
                    return true;

                default:
                    break;
            }
        }

        //
        // Step 2.
        // Handle the D-pad and Enter keys.
        //
        switch (keyCode) {
            // No amount is set here, so the D-pad seeks by the amount set by the last remapped
            // key, or the default amount if there was none.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                onRewindClick();
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                onFastForwardClick();
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Only the key up click will be handled
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onPlayPauseClick();
                }
                return true;

            default:
                return false;
        }
    }

    protected class ExtendedLeanbackInternalListener extends InternalListener {

        @Override
        public boolean onFastForwardClicked() {
            if (videoView == null) {
                return false;
            }

            // The target is clamped to the progress bar maximum. For example, position 3,500,000
            // plus 300,000 against a maximum of 3,600,000 seeks to 3,600,000.
            long newSeek = videoView.getCurrentPosition() + getFastForwardRewindAmount();
            if (newSeek > progressBar.getMax()) {
                newSeek = progressBar.getMax();
            }

            performSeek(newSeek);
            return true;
        }

        @Override
        public boolean onRewindClicked() {
            if (videoView == null) {
                return false;
            }

            long newSeek = videoView.getCurrentPosition() - getFastForwardRewindAmount();
            // The target is clamped at the start. For example, position 30,000 minus 60,000 seeks
            // to 0.
            if (newSeek < 0) {
                newSeek = 0;
            }

            performSeek(newSeek);
            return true;
        }
    }
}
