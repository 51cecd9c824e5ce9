/*
 * Makes a Single subscribe on io and deliver on the main thread, and translates HTTP error
 * responses. Applying the transformer records the service as started in SubscribingState. Non-HTTP
 * failures pass through unchanged. For HTTP failures the error body is read and checked; listed
 * status codes become a ServerErrorException carrying the server's description, and any other code
 * parses the body into the result class and emits it as a success.
 */
package com.cylatra.tipapp.builderblock.network.tool;

import android.util.Log;

import com.google.gson.Gson;
import com.cylatra.tipapp.builderblock.network.base.GenericNetworkController;
import com.cylatra.tipapp.login.exception.ServerErrorException;
import com.cylatra.tipapp.login.model.ErrorResult;

import java.io.IOException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * RxJava network error handling.
 */
public class SchedulersAndErrorHandling<T> implements Single.Transformer<T, T> {

// ------------------------- Class Variables ------------------------- //

    protected final String TAG = GenericNetworkController.class.getSimpleName();
    String serviceName;
    Class<T> typeOfResultClass;

// ------------------------- Constructor ------------------------- //

    public SchedulersAndErrorHandling(Class<T> typeOfResultClass, String serviceName) {
        this.typeOfResultClass = typeOfResultClass;
        this.serviceName = serviceName;
    }

// ------------------------- Implement Abstract / Parent Method / Callback ------------------------- //

    /**
     * Do both subscribeOn() and observeOn() in the same place
     */
    @Override
    public Single<T> call(Single<T> observable) {
        // The start is recorded when compose applies the transformer, not at subscription;
        // CylatraSubscriber's callbacks record the matching end.
        SubscribingState.getInstance().start(serviceName);

        // Error conversion sits before observeOn, so only its converted outcome is switched to the
        // main thread.
        return observable
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new Func1<Throwable, Single<? extends T>>() {
                    @Override
                    public Single<? extends T> call(Throwable throwable) {
                        return handleException(throwable, typeOfResultClass);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

// ------------------------- Helper Method ------------------------- //

    private Single<T> handleException(Throwable t, Class<T> c) {
        //
        // Checking non-network error
        //
        if (!(t instanceof HttpException)) {
            // Errors that are not HTTP errors, such as connection IOExceptions, are logged and
            // re-emitted unchanged.
            Log.e(TAG, "handleException: " + t.getClass().getSimpleName());
            return Single.error(t);
        }

        return convertResponseBody((HttpException) t, c);
    }

    private Single<T> convertResponseBody(HttpException throwable, Class<T> c) {
        String errorBody;

        // A missing response or error body becomes a NullPointerException error instead of a
        // crash.
        if (throwable.response() == null || throwable.response().errorBody() == null) {
            return Single.error(new NullPointerException("Null response() or response().errorBody()"));
        }

        //
        // Convert error body to String for converting into specific model.
        //
        try {
            // string() consumes the body, so it is read once here and the text is reused by the
            // later checks.
            errorBody = throwable.response().errorBody().string();

        } catch (IOException ex) {
            return Single.error(ex);
        }

        if (errorBody.isEmpty()) {
            return Single.error(new NullPointerException("Empty JSON Body"));
        }

        if (!isJSONValid(errorBody)) {
            return Single.error(new JSONException("Body is not a JSON type " + errorBody));
        }

        int errorCode = throwable.response().code();

        // Codes 400, 401, 404, 409 and 500 map to ServerErrorException. For example, a 503 with a
        // JSON body is parsed into the result class instead and arrives downstream as a success.
        if (errorCode == 400 || errorCode == 500 || errorCode == 401 || errorCode == 409 ||
                errorCode == 404) {

            // errorResult and its fields may be null, so each value below defaults to an empty
            // string.
            ErrorResult errorResult = new Gson().fromJson(errorBody, ErrorResult.class);

            String errorDescription = "";
            if (errorResult != null && errorResult.getErrorDescription() != null) {
                errorDescription = errorResult.getErrorDescription();
            }

            String errToken = "";
            if (errorResult != null && errorResult.getError() != null) {
                errToken = errorResult.getError();
            }

            // Case Expire Token
            if (errToken.contains("token")) {
                errorDescription = "Session Expired. Please re-login";
            }

            return Single.error(new ServerErrorException(errorDescription));

        } else {
            return Single.just(new Gson().fromJson(errorBody, c));
        }
    }

    private boolean isJSONValid(String test) {
        return CylatraUtility.getInstance().isJsonValid(test);
    }
}
