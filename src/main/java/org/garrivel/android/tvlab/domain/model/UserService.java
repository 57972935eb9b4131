package org.garrivel.android.tvlab.domain.model;

/**
 * Services the user is subscribed to.
 */
public class UserService {

    /**
     * Stored as a bit mask of ordinals: append new constants only.
     */
    public enum Subscription {
        VOD,
        EXTRA_VOD
    }
}
