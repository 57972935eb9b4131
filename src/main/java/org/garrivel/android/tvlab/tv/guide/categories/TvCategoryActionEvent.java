package org.garrivel.android.tvlab.tv.guide.categories;

/**
 * OK pressed on the selected category: the guide moves focus on to the channels pane.
 */
public class TvCategoryActionEvent {
}
