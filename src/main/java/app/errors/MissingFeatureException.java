package app.errors;

import common.RequiredFeature;

/**
 * Thrown when something requires a {@link RequiredFeature} which is missing.
 */
public final class MissingFeatureException extends UnsupportedOperationException {
    private final RequiredFeature feature;

    public MissingFeatureException(RequiredFeature feature) {
        this.feature = feature;
    }

    @Override
    public String getMessage() {
        // The message is built on each call, so a null feature gives "Missing null".
        return "Missing " + feature;
    }
}
