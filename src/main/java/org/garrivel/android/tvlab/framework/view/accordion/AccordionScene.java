package org.garrivel.android.tvlab.framework.view.accordion;

import java.util.List;

/**
 * One layout of the accordion: the focused pane and the weight of every pane.
 */
class AccordionScene {

    private final int mFocus;
    private final List<Integer> mWeights;

    AccordionScene(int focus, List<Integer> weights) {
        mFocus = focus;
        mWeights = weights;
    }

    int getFocus() {
        return mFocus;
    }

    List<Integer> getWeights() {
        return mWeights;
    }
}
