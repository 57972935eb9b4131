package org.garrivel.android.tvlab.framework.view.dpad;

/**
 * Moves a selection cursor through a list with the D-pad and reports the selection and the
 * list's edges to its listener.
 */
public interface DpadCursorScroller {

    int getSelectedPosition();

    /**
     * @param params [0] notify the listener (default false), [1] scroll smoothly to the item
     *               (default false: jump)
     */
    void selectPosition(int position, boolean... params);

    void handleDirectionDpadKey(int keyCode);

    interface Listener {

        void onItemSelected(int position, int previousPosition);

        void onTopEdgeHit();

        void onBottomEdgeHit();

        void onLeftEdgeHit();

        void onRightEdgeHit();
    }
}
