/*
 * Rewrites only the scheme, host and port of each URL, taking them from the server property. The
 * property is read again on every call, so setting or clearing it takes effect on the next
 * request. The interceptor and redirect(String) share the private HttpUrl redirect. client() wraps
 * a new interceptor in its own fresh OkHttpClient.
 */
package com.cylatra.tipapp.builderblock.network.tool;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each request to the server named by the system property {@value #SERVER_PROPERTY} (for
 * example "http://127.0.0.1:8080", the stand-in server of stubs/server), keeping its path and
 * query. Without the property, requests go to the hosts the code names. URLs the app opens
 * outside OkHttp (web views, image downloads) go through {@link #redirect(String)}.
 */
public class LocalServerInterceptor implements Interceptor {

    public static final String SERVER_PROPERTY = "tipapp.server";

    /**
     * A client holding this interceptor, for the Retrofit instances that are built without their
     * own OkHttp client.
     */
    public static OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(new LocalServerInterceptor()).build();
    }

    /** The url on the set server (same path and query), or the url itself when none is set. */
    public static String redirect(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        // Text that HttpUrl cannot parse, such as a relative path, comes back unchanged.
        return parsed == null ? url : redirect(parsed).toString();
    }

    private static HttpUrl redirect(HttpUrl url) {
        String property = System.getProperty(SERVER_PROPERTY);
        // An empty or unparsable property counts as unset and leaves URLs as they are.
        HttpUrl server = property == null || property.isEmpty() ? null : HttpUrl.parse(property);
        if (server == null) {
            return url;
        }
        // Example: with a property using http on port 8080, an https request on port 443 becomes
        // an http request to the property's host on port 8080, keeping its path and query.
        return url.newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = redirect(request.url());
        // The identity check skips building a new request when redirect returned the same URL
        // object unchanged.
        return chain.proceed(url == request.url() ? request : request.newBuilder().url(url).build());
    }
}
