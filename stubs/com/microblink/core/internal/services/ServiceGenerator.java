/*
 * Stand-in for the vendor's core SDK: builds Retrofit services with the scalars converter. When
 * the system property earnings.stubs.baseUrl names a base URL, every request goes there, with its
 * path and query kept.
 */
package com.microblink.core.internal.services;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class ServiceGenerator {
    private static final ServiceGenerator INSTANCE = new ServiceGenerator();

    public static ServiceGenerator getInstance() {
        return INSTANCE;
    }

    public <T> T createService(Class<T> type) {
        String base = System.getProperty("earnings.stubs.baseUrl");
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (base != null) {
            HttpUrl target = HttpUrl.get(base);
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build())
                    .build()));
        }
        return new Retrofit.Builder()
                .baseUrl(base != null ? base : "http://localhost/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(client.build())
                .build()
                .create(type);
    }

    public String errorMessage(ResponseBody errorBody) throws IOException {
        return errorBody == null ? null : errorBody.string();
    }
}
