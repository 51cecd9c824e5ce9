/*
 * Each getRxApi call that has no api builds a fresh OkHttp client and Retrofit instance, and
 * nothing is cached. A request first passes the subclass's interceptor, then
 * LocalServerInterceptor, which may move it to another server, and then full body logging. Because
 * logging comes last, the log shows the URL actually sent. baseUrl must be set before getRxApi,
 * because Retrofit rejects a null base URL.
 */
package com.cylatra.tipapp.builderblock.network.base;

import com.cylatra.tipapp.builderblock.network.tool.CylatraHttpLogger;
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit API of type T (Gson bodies, RxJava calls) on the base URL. Subclasses name
 * the API interface and may change every outgoing request through getRequestInterceptor
 * (null leaves it unchanged).
 */
public abstract class GenericApiService<T> {

    private String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    protected abstract Class<T> getApiClassType();

    protected abstract Request.Builder getRequestInterceptor(Request.Builder requestBuilder);

    /**
     * Returns api when it is set (an injected API), else a new one on the base URL.
     */
    public T getRxApi(T api) {
        if (api != null) return api;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // The builder starts as a copy of the outgoing request, so a subclass only
                    // adds or changes what it needs, such as headers.
                    Request.Builder builder = getRequestInterceptor(chain.request().newBuilder());
                    return chain.proceed(builder != null ? builder.build() : chain.request());
                })
                .addInterceptor(new LocalServerInterceptor())
                .addInterceptor(new HttpLoggingInterceptor(new CylatraHttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
        // Gson converts request and response bodies, and RxJavaCallAdapterFactory lets API methods
        // return RxJava Observables.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(getApiClassType());
    }
}
