/*
 * Retrofit service that posts the entries as a URL-encoded form to a URL given per call, with a
 * string reply.
 */
package com.microblink.earnings.submission;

import androidx.annotation.NonNull;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface FormPoster {
    @FormUrlEncoded
    @POST
    @NonNull Call<String> postForm(@Url @NonNull String url, @FieldMap @NonNull Map<String, String> entries);
}
