package org.garrivel.android.tvlab.framework.view.accordion;

import android.view.ViewGroup;

/**
 * What AccordionWidget builds: pane fragment classes with their dock views (matched by index), the
 * pane weights of each scene (row i: all weights while pane i has focus), the background fragment
 * and its dock, the initially focused pane and the panes that handle the menu key themselves.
 */
public class AccordionConfiguration {

    public Class[] paneFragmentClasses;
    public ViewGroup[] paneFragmentDockViews;
    public int[][] scenePaneWeights;
    public Class backgroundFragmentClass;
    public ViewGroup backgroundFragmentDockView;
    public int initialFocus;
    /** May be null. */
    public int[] panesWithCustomMenus;
}
