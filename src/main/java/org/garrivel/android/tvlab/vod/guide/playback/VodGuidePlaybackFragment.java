/*
 * Hosts VOD guide playback as an accordion pane: it inflates the layout, builds the adapter and a
 * presenter wired to the accordion navigation bus, and forwards lifecycle and focus changes to
 * them. Key presses are handled only while the pane has focus; the adapter's video controls see
 * each key first, then fixed key codes are matched, and anything left is translated through the
 * presenter's remote control mapper. Most handled keys act on ACTION_UP, while navigation and seek
 * keys act on ACTION_DOWN.
 */
package org.garrivel.android.tvlab.vod.guide.playback;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenuleanback.LeanbackSettingsActivity;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.tv.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.view.accordion.BaseAccordionPaneFragment;

public class VodGuidePlaybackFragment extends BaseAccordionPaneFragment<VodGuidePlaybackContract.Presenter> {

    /**
     * Set and cleared by the accordion focus callbacks; while false, every key falls through to
     * other handlers.
     */
    private boolean hasFocus = false;

    private VodGuidePlaybackContract.VideoAdapterView adapter;

    /**
     * Decides what BACK does: on a TV device it asks before leaving the app, elsewhere it sends
     * playback to the background.
     */
    private boolean isTvDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vod_guide_playback_fragment,
                container,false);


        // The adapter is built before the presenter because the presenter takes it as its view;
        // both are recreated each time the view is inflated.
        adapter = new VodGuidePlaybackAdapter(getContext(), rootView);
        presenter = new VodGuidePlaybackPresenter(getActivity(), adapter,accordionNavigationBus);
        isTvDevice = Utils.isTvDevice(rootView.getContext());

        return rootView;
    }

    /**
     * The presenter pauses before the framework's own onPause runs; onStop follows the same order
     * with stop.
     */
    @Override
    public void onPause() {
        presenter.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.stop();
        super.onStop();
    }

    @Override
    public void onFocusReceived() {
        hasFocus = true;
        if(adapter != null) {
            adapter.onFocusReceived();
        }
    }

    @Override
    public void onFocusReleased() {
        hasFocus = false;
        if(adapter != null) {
            adapter.onFocusReleased();
        }
    }

    /**
     * Returns true when the key was consumed, so the caller stops dispatching it.
     */
    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        if(!hasFocus) {
            return false;
        }
        int action = event.getAction();

        // Open player controls get first claim on the key, ahead of every mapping below.
        if(adapter.handleVideoControlsEvent(keyCode, event)) {
            return true;
        }

        switch (keyCode) {

            // BACK is always consumed, even on ACTION_DOWN, so the system never runs its own back
            // handling on this pane.
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_UP) {
                    if(!isTvDevice) {
                        presenter.requestBackground();
                    } else if(getActivity() != null) {
                        // Choosing yes finishes this activity and those below it in the same task;
                        // choosing no only dismisses the dialog.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.app_name)
                                .setMessage(R.string.message_confirmation_return_home_screen)
                                .setPositiveButton(R.string.button_label_yes,
                                        (dialogInterface, i) -> getActivity().finishAffinity())
                                .setNegativeButton(R.string.button_label_no, null)
                                .show();

                    }
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (action == KeyEvent.ACTION_UP) {
                    presenter.requestBackground();
                }
                return true;

            // Volume keys return false so the system still adjusts volume.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;

            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return false;

            case KeyEvent.KEYCODE_INFO:
                if(action == KeyEvent.ACTION_UP) {
                    adapter.showPlayerControls();
                }
                return true;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if(action == KeyEvent.ACTION_UP) {
                    adapter.onAction();
                }
                return true;

            case KeyEvent.KEYCODE_MEDIA_STOP:
                if(action == KeyEvent.ACTION_UP) {
                    presenter.onStopPlayback();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // Navigation and skip keys act on ACTION_DOWN, so a held key keeps acting as
                // repeated down events arrive.
                if(action == KeyEvent.ACTION_DOWN) {
                    adapter.onActivation(keyCode);
                }
                return true;

            case KeyEvent.KEYCODE_DEL:
                if(action == KeyEvent.ACTION_UP) {
                    adapter.toggleHealthMonitor();
                }
                return true;

            case KeyEvent.KEYCODE_F7:
                if(action == KeyEvent.ACTION_UP) {
                    adapter.openTrackSelectionMenu();
                }
                return true;

            case KeyEvent.KEYCODE_0:
                if(action == KeyEvent.ACTION_UP) {
                    adapter.tryNextAspectRatio();
                }
                return true;

            default:
                // For example, a code not listed above whose mapper entry is ASPECT_RATIO still
                // cycles the aspect ratio on ACTION_UP.
                return handleExtraRemoteControlKey(keyCode, action);
        }
    }

    /**
     * Any long-pressed key opens the track selection menu while focused; the result is whatever
     * the adapter returns for that request.
     */
    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        return hasFocus && adapter.openTrackSelectionMenu();
    }

    /**
     * Covers device-specific remote keys whose codes the presenter's mapper translates into
     * functions; an unmapped code returns false.
     */
    private boolean handleExtraRemoteControlKey(int keyCode, int action) {

        RemoteControlFunction keyFunction = presenter
                .provideRemoteControlMapper()
                .mapCodeToKey(keyCode);

        if(keyFunction == null) {
            return false;
        }

        switch (keyFunction) {

            case TRACK_SELECT:
                if(action == KeyEvent.ACTION_UP) {
                    adapter.openTrackSelectionMenu();
                }
                return true;

            case REWIND_LEFT:
            case REWIND_RIGHT:
            case REWIND_LEFT_FASTER:
            case REWIND_RIGHT_FASTER:
                if(action == KeyEvent.ACTION_DOWN) {
                    adapter.onActivation(keyCode);
                }
                return true;

            case ASPECT_RATIO:
                if(action == KeyEvent.ACTION_UP) {
                    adapter.tryNextAspectRatio();
                }
                return true;

            // TV_MODE prepares the switch on ACTION_DOWN but returns false, so the key still
            // travels on to other handlers.
            case TV_MODE:
                if(action == KeyEvent.ACTION_DOWN) {
                    presenter.prepareToSwitchToTv();
                }
                return false;

            // Opens leanback settings with a scene transition, and only while the fragment is
            // still attached to an activity.
            case SETTINGS:
                FragmentActivity currentActivity = getActivity();
                if(action == KeyEvent.ACTION_UP && currentActivity != null) {
                    Intent intent = new Intent(currentActivity, LeanbackSettingsActivity.class);
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(currentActivity);
                    startActivity(intent, options.toBundle());
                }
                return true;

            default:
                return false;
        }
    }

}
