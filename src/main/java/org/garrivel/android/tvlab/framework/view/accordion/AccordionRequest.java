/*
 * Immutable request describing a focus move within the accordion: a kind and, optionally, the pane
 * class the move targets.
 */
package org.garrivel.android.tvlab.framework.view.accordion;

public class AccordionRequest {

    /** The kind of request */
    public enum Kind {
        MOVE_FOCUS_TO_BACKGROUND,
        MOVE_FOCUS_TO_PANE,
        RETURN_FOCUS_FROM_BACKGROUND,
        RETURN_FOCUS_FROM_BACKGROUND_TO_PANE
    }

    private Kind kind;
    /**
     * Left null when the one-argument constructor is used.
     */
    private Class<? extends AccordionPane> targetPane;

    public AccordionRequest(Kind kind) {
        this.kind = kind;
    }

    public AccordionRequest(Kind kind, Class<? extends AccordionPane> targetPane) {
        this.kind = kind;
        this.targetPane = targetPane;
    }

    public Kind getKind() {
        return kind;
    }

    public Class<? extends AccordionPane> getTargetPane() {
        return targetPane;
    }

}
