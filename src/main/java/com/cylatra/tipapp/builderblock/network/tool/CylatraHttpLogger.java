/*
 * Sends OkHttp logging-interceptor lines to the Android debug log under the OkHttp tag, and
 * reprints JSON bodies with indentation.
 */
package com.cylatra.tipapp.builderblock.network.tool;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logs OkHttp messages, pretty-printing those that are JSON objects.
 */
public class CylatraHttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        // Only lines that start with a brace are tried as JSON, so headers and status lines pass
        // through unchanged.
        if (!message.startsWith("{")) {
            Log.d("OkHttp", message);
            return;
        }

        try {
            String prettyPrint = new GsonBuilder()
                    .setPrettyPrinting()
                    .create()
                    .toJson(new JsonParser().parse(message));

            Log.d("OkHttp", prettyPrint);

        } catch (JsonSyntaxException e) {
            // If the JSON is malformed, the raw line is logged instead, so the message is not
            // lost.
            Log.d("OkHttp", message);
        }
    }
}
