/*
 * Holds the free trial request body. Instances are made only through the nested Builder, which
 * writes the private fields directly.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.trial.request.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the free trial request: {"phone": "...", "email": "..."}.
 */
public class MDTrialRequest {

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("email")
    private String mEmail;

    public static class Builder {

        private final MDTrialRequest request = new MDTrialRequest();

        public Builder withPhone(String phone) {
            request.mPhone = phone;
            return this;
        }

        public Builder withEmail(String email) {
            request.mEmail = email;
            return this;
        }

        /**
         * Returns the Builder's single instance rather than a copy, so any later with call changes
         * the request already built.
         */
        public MDTrialRequest build() {
            return request;
        }
    }
}
