package org.garrivel.android.tvlab.data.exception;

/**
 * Thrown by a data source call that the service does not offer.
 */
public class FeatureNotAvailableException extends UnsupportedOperationException {

    public FeatureNotAvailableException() {
        super("The feature is not available");
    }
}
