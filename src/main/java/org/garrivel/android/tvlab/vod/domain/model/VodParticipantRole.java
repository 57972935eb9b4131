package org.garrivel.android.tvlab.vod.domain.model;

/**
 * The ordinal indexes R.array.vod_digest_participant_roles: keep the order of that array.
 */
public enum VodParticipantRole {
    ACTOR,
    DIRECTOR
}
