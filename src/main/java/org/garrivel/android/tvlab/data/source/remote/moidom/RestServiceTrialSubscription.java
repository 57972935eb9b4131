/*
 * Declares two Retrofit calls for the free trial flow, each returning an RxJava 1 Observable: a
 * POST of an MDTrialRequest body to "trial", and a GET of "trial/{id}" for the login credentials.
 * Neither path has a leading slash, so Retrofit appends it to the base URL's path.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom;

import org.garrivel.android.tvlab.data.source.remote.moidom.trial.request.request.MDTrialRequest;
import org.garrivel.android.tvlab.data.source.remote.moidom.trial.response.MDTrialLoginResponse;
import org.garrivel.android.tvlab.data.source.remote.moidom.trial.response.MDTrialRequestResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * The free trial API under a ".../api/" base URL.
 */
public interface RestServiceTrialSubscription {

    @POST("trial")
    Observable<MDTrialRequestResponse> requestTrialSubscription(@Body MDTrialRequest request);

    /**
     * The Long id is written into the path as text, and Retrofit rejects a null path value.
     */
    @GET("trial/{id}")
    Observable<MDTrialLoginResponse> getTrialLoginCredentials(@Path("id") Long trialId);
}
